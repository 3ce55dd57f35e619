/*
 * ValidationResult subtype carrying a single String value.
 */
package no.callelor.feature.formengine.model

data class Expected(
        val value: String
) : ValidationResult()
