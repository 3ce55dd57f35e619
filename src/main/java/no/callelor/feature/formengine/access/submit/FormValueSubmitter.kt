/*
 * Turns form-field change intents into a field id and a value, and hands both to the caller's emit
 * callback. Each submit overload sends one intent type to its converter. The numeric converters
 * parse the entered text; on a parse failure they log a localized invalid-number message and emit
 * null. The text converters rebuild the field's display text from its current value. Each
 * converter ends with a single emit call, and empty input becomes null.
 */
package no.callelor.feature.formengine.access.submit

import no.callelor.common.model.log.ErrorLog
import no.callelor.common.model.text.FeatureModel
import no.callelor.feature.formengine.model.BooleanChecked
import no.callelor.feature.formengine.model.DateChange
import no.callelor.feature.formengine.model.DecimalChange
import no.callelor.feature.formengine.model.DisplayText
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.ManySuggestion
import no.callelor.feature.formengine.model.OneSuggestion
import no.callelor.feature.formengine.model.OnlyText
import no.callelor.feature.formengine.model.StringChange
import no.callelor.feature.formengine.model.StringChoiceClicked
import no.callelor.feature.formengine.model.toDisplayText
import no.callelor.feature.formengine.model.toggleValue
import resources.Strings
import resources.invalidNumberMessage

class FormValueSubmitter(
    private val store: FeatureModel,
    private val logger: ErrorLog,
) {

    /**
     * Commas become dots, so "3,5" is emitted as "3.5". The value stays a string rather than being
     * turned into a number.
     */
    suspend fun submitStringInput(ui: DecimalChange, emit: suspend (Int, String?) -> Unit) {
        var result: String? = null
        val textInput: String? = ui.textInput.ifEmpty { null }
        // Empty text becomes null and skips parsing, so clearing the field emits null without
        // logging anything.
        textInput?.let { raw ->
            val num = raw.replace(',', '.')
            try {
                num.toDouble()
                result = num
            } catch (e: NumberFormatException) {
                // A bad number is only logged. result stays null, and emit below still runs with
                // null.
                logger.record(store.describe(Strings.invalidNumberMessage))
            }
        }
        emit(ui.fieldId, result)
    }

    /**
     * Unlike the decimal path, commas are not replaced, so "3,5" is logged as invalid and emits
     * null. Exponent text such as "1e3" parses to 1000.0.
     */
    suspend fun submitDoubleInput(ui: FloatChange, emit: suspend (Int, Double?) -> Unit) {
        var result: Double? = null
        val textInput: String? = ui.textInput.ifEmpty { null }
        try {
            result = textInput?.toDouble()
        } catch (e: NumberFormatException) {
            logger.record(store.describe(Strings.invalidNumberMessage))
        }
        emit(ui.fieldId, result)
    }

    /**
     * Fractions such as "12.0" and values beyond Long's range, such as "9223372036854775808", fail
     * to parse, are logged, and emit null.
     */
    suspend fun submitLongInput(ui: IntegerChange, emit: suspend (Int, Long?) -> Unit) {
        var result: Long? = null
        val textInput: String? = ui.textInput.ifEmpty { null }
        try {
            result = textInput?.toLong()
        } catch (e: NumberFormatException) {
            logger.record(store.describe(Strings.invalidNumberMessage))
        }
        emit(ui.fieldId, result)
    }

    // One entry for every value intent: each goes to the submit function of its kind
    suspend fun submit(ui: BooleanChecked, emit: suspend (Int, Any?) -> Unit) = emitItemValue(ui, emit)
    suspend fun submit(ui: StringChange, emit: suspend (Int, String?) -> Unit) = emitFieldValue(ui, emit)
    suspend fun submit(ui: IntegerChange, emit: suspend (Int, Long?) -> Unit) = submitLongInput(ui, emit)
    suspend fun submit(ui: DateChange, emit: suspend (Int, Any?) -> Unit) = emitSimpleValue(ui, emit)
    suspend fun submit(ui: StringChoiceClicked, emit: suspend (Int, String?) -> Unit) = emitComputedValue(ui, emit)
    suspend fun submit(ui: FloatChange, emit: suspend (Int, Double?) -> Unit) = submitDoubleInput(ui, emit)
    suspend fun submit(ui: DecimalChange, emit: suspend (Int, String?) -> Unit) = submitStringInput(ui, emit)

    /**
     * These converters use no logger or store, so they never log, and they can be called without a
     * submitter instance.
     */
    companion object {

        // The date value is passed through unchecked, and it is emitted even when it is null.
        suspend fun emitSimpleValue(ui: DateChange, emit: suspend (Int, Any?) -> Unit) {
            emit(ui.fieldId, ui.pbInput)
        }

        suspend fun emitItemValue(ui: BooleanChecked, emit: suspend (Int, Any?) -> Unit) {
            emit(ui.fieldId, ui.pbValue)
        }

        // If the field has no display text yet, null is emitted. Otherwise toggleValue, given
        // isSolo and the field's choice list (null when there are no choices), builds the new
        // selection, and a null result from it also emits null.
        suspend fun emitComputedValue(ui: StringChoiceClicked, emit: suspend (Int, String?) -> Unit) {
            var result: String? = null
            val currentDisplayValue = ui.currentStringInput.displayText
            currentDisplayValue?.let { displayValue ->
                val newDisplayText = toggleValue(
                    displayText = displayValue,
                    displayTextValueToToggle = ui.choiceValueClicked,
                    isSolo = ui.isSolo,
                    choices = ui.currentStringInput.choices?.choiceList
                )
                result = newDisplayText?.toDisplayText()
            }
            emit(ui.fieldId, result)
        }

        // If the field has no display text yet, null is emitted. Otherwise the current
        // display-text kind is kept and only its text is changed. Empty input becomes null text
        // inside that kind.
        suspend fun emitFieldValue(ui: StringChange, emit: suspend (Int, String?) -> Unit) {
            val currentDisplayValue = ui.currentStringInput.displayText
            var result: String? = null
            currentDisplayValue?.let { displayValue ->
                val newText: String? = ui.textInput.ifEmpty { null }
                // OnlyText is rebuilt from scratch. ManySuggestion keeps its other fields through
                // copy. OneSuggestion has its picked suggestion cleared, so typing undoes an
                // earlier pick. This when has no else branch, so a new DisplayText subtype will
                // not compile until it gets a branch here.
                val newDisplayText: DisplayText? = when (displayValue) {
                    is OnlyText -> OnlyText(text = newText)
                    is ManySuggestion -> displayValue.copy(text = newText)
                    is OneSuggestion -> OneSuggestion(
                        text = newText,
                        pickedSuggestionName = null
                    )
                }
                result = newDisplayText?.toDisplayText()
            }
            emit(ui.fieldId, result)
        }
    }
}
