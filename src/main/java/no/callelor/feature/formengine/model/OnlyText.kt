/*
 * DisplayText with only free text; a null text reads as an empty string.
 */
package no.callelor.feature.formengine.model

data class OnlyText(
        val text: String?
) : DisplayText(
        freeText = text, readOnlyText = text ?: ""
)
