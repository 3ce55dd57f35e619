/*
 * ValidationResult subtype carrying a single Long value.
 */
package no.callelor.feature.formengine.model

data class MaxInt(
        val value: Long
) : ValidationResult()
