/*
 * Sealed base with no members; any direct subclasses must sit in this package and module.
 */
package no.callelor.feature.formengine.model

sealed class SaveType()
