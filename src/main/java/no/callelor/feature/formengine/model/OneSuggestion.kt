/*
 * DisplayText putting the picked name before the text, joined by ". ": name "A" and text "x" give
 * "A. x".
 */
package no.callelor.feature.formengine.model

data class OneSuggestion(
        val text: String?,
        val pickedSuggestionName: String?
) : DisplayText(
        freeText = text,
        readOnlyText = listOfNotNull(pickedSuggestionName, text).joinToString(". "))
