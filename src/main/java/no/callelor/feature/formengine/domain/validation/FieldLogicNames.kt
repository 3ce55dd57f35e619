/*
 * Holds a top-level name value that Java code reads as FieldLogicNames.getName().
 */
@file:JvmName("FieldLogicNames")

package no.callelor.feature.formengine.domain.validation

val name = "FieldLogic"
