/*
 * Sealed, so a when over AllGood, Expected, MaxInt and ValidationFailed can be exhaustive.
 */
package no.callelor.feature.formengine.model

sealed class ValidationResult
