/*
 * DisplayText combining free text with several picked suggestions.
 */
package no.callelor.feature.formengine.model

data class ManySuggestion(
        val text: String?,
        val pickedSuggestionValueList: List<String>,
        val separator : String
) : DisplayText(
        freeText = text,
        readOnlyText = listOfNotNull(
                text, pickedSuggestionValueList.joinToString(". "))
                .joinToString(separator))
