/*
 * Text-entry FormIntent for a field; it passes debounced = true to FormIntent.
 */
package no.callelor.feature.formengine.model

data class DecimalChange(
        val fieldId: Int,
        val textInput: String
) : FormIntent(
        debounced = true)
