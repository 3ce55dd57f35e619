/*
 * Payload-free singleton ValidationResult; as a data object, its toString prints AllGood.
 */
package no.callelor.feature.formengine.model

data object AllGood : ValidationResult()
