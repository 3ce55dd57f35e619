package no.callelor.feature.formengine.access

/**
 * Value is untyped and nullable; null records a cleared or invalid field.
 */
data class UserInput(val fieldId: Int, val value: Any?)

// The repository's name for one entered value.
typealias FormReceipt = UserInput
