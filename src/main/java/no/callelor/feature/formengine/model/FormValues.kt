/*
 * Converts a stored form value string into a DisplayText shape that keeps free text apart from
 * picked suggestions. A pick can then be toggled on or off, and the shape can be turned back into
 * a string or into the list of picked values. parseFormValue chooses the shape from whether
 * suggestions exist and whether a separator is given, and every later function branches on that
 * shape.
 */
package no.callelor.feature.formengine.model

import no.callelor.common.Logger

/**
 * A null value still yields an empty shape of the matching kind, so later toggles know whether
 * many picks, one pick or only text apply.
 */
internal fun parseFormValue(
    formValue: String?,
    separator: String?,
    suggestionList: List<String>,
): DisplayText {
    val result: DisplayText =
        when {
            formValue == null -> when {
                suggestionList.isNotEmpty() && separator != null -> {
                    ManySuggestion(text = null, pickedSuggestionValueList = emptyList(), separator = separator)
                }

                suggestionList.isNotEmpty() -> OneSuggestion(text = null, pickedSuggestionName = null)
                else -> OnlyText(text = null)
            }

            suggestionList.isNotEmpty() && separator != null -> {
                // Example: "x,a,y" with separator "," and suggestions [a, b] gives text "x" and
                // picks [a]. Only the first unmatched segment is kept, so "y" is lost.
                val values = formValue.split(separator)
                val remainingText = values.firstOrNull { !suggestionList.contains(it) }
                val suggestionValues = values.filter { suggestionList.contains(it) }
                ManySuggestion(
                    text = remainingText,
                    pickedSuggestionValueList = suggestionValues,
                    separator = separator,
                )
            }

            suggestionList.isNotEmpty() -> {
                // Matches by substring, taking the first suggestion in list order that occurs
                // anywhere in the value. A match discards the rest of the text.
                val value = suggestionList.firstOrNull { formValue.contains(it) }
                val text = if (value != null) {
                    null
                } else {
                    formValue
                }
                OneSuggestion(
                    text = text,
                    pickedSuggestionName = value,
                )
            }

            else -> OnlyText(text = formValue)
        }
    Logger.log("FormConvert", "toStringInput from $formValue to $result")
    return result
}

fun DisplayText.toggleValue(
    option: String,
    isSolo: Boolean,
    choices: List<Choice>?,
): DisplayText {
    return when (this) {
        is OnlyText -> this
        is ManySuggestion -> {
            val displayText = this
            val pickedSuggestionValueList = when {
                // Picking an option that is already present removes it, which undoes the earlier
                // pick.
                displayText.pickedSuggestionValueList.contains(option) -> displayText.pickedSuggestionValueList.filter { it != option }
                else -> {
                    // a solo option drops every earlier pick; another keeps the earlier picks that
                    // are not solo choices. Then the new option is added.
                    displayText.pickedSuggestionValueList.filter {
                        !isSolo &&
                            choices?.firstOrNull { choice -> choice.choiceValue == it }?.solo != true
                    }.toMutableList().apply { add(option) }
                }
            }
            displayText.copy(pickedSuggestionValueList = pickedSuggestionValueList)
        }
        is OneSuggestion -> {
            // Toggling the current pick clears it and any other option replaces it. Free text is
            // cleared in both cases.
            val pickedSuggestionName = if (this.pickedSuggestionName == option) {
                null
            } else {
                option
            }
            copy(text = null, pickedSuggestionName = pickedSuggestionName)
        }
    }
}

/**
 * The extension already compiles to a static toggleValue with the same JVM signature, so this
 * wrapper needs a different JVM name.
 */
@JvmName("toggleValueOf")
fun toggleValue(displayText: DisplayText, displayTextValueToToggle: String, isSolo: Boolean, choices: List<Choice>?): DisplayText =
    displayText.toggleValue(displayTextValueToToggle, isSolo, choices)

/**
 * Example: text "x", picks [a, b] and separator "," give "x,a,b". A null text is skipped, and an
 * empty result turns into null.
 */
internal fun DisplayText.toDisplayText(): String? {
    return when (val displayText = this) {
        is OnlyText -> displayText.text
        is ManySuggestion ->
            listOfNotNull(
                listOf(displayText.text),
                displayText.pickedSuggestionValueList,
            )
                .flatten()
                .filterNotNull()
                .joinToString(separator = displayText.separator)

        is OneSuggestion -> displayText.pickedSuggestionName ?: displayText.text
    }.takeIf { !it.isNullOrEmpty() }
}

/**
 * Only picked suggestions count, and free text is never returned.
 */
internal fun DisplayText.getValues(): List<String> {
    return when (val displayText = this) {
        is OnlyText -> emptyList()
        is ManySuggestion -> displayText.pickedSuggestionValueList
        is OneSuggestion -> displayText.pickedSuggestionName?.let { listOf(it) } ?: emptyList()
    }
}

/**
 * Renamed to avoid the same JVM signature clash as toggleValueOf.
 */
@JvmName("getValuesOf")
internal fun getValues(displayText: DisplayText): List<String> = displayText.getValues()
