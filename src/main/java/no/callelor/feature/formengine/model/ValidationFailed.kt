/*
 * ValidationResult subtype carrying a single message string.
 */
package no.callelor.feature.formengine.model

data class ValidationFailed(
        val message: String
) : ValidationResult()
