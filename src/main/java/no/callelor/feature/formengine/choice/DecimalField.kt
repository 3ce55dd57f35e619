package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import no.callelor.feature.formengine.model.DecimalChange
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.ValidationResult

/**
 * Shows a read-only value or an editable decimal number input depending on the field state, and
 * sends every edit up as a FloatChange.
 */
@Composable
fun DecimalField(modifier: Modifier, floatInput: FloatInput, onChange: (FormIntent) -> Unit) {
    // FloatInput's value reaches the field as its toString text, and decimalPlaces null lets any
    // number of digits follow the separator. FloatChange carries the raw typed text, not a parsed
    // number.
    DecimalNumberField(
        modifier, floatInput.editState, floatInput.currentValue?.toString(), floatInput.hintText,
        floatInput.negativeNumbersAllowed, floatInput.validation, decimalPlaces = null,
    ) { onChange(FloatChange(floatInput.id, it)) }
}

/**
 * Shows a read-only value or an editable decimal number input depending on the field state, and
 * sends every edit up as a DecimalChange (the store debounces those).
 */
@Composable
fun DecimalField(modifier: Modifier, decimalInput: DecimalInput, onChange: (FormIntent) -> Unit) {
    // DecimalInput keeps its value as a string, so it is shown as stored, and its decimalPlaces
    // caps the digits after the separator.
    DecimalNumberField(
        modifier, decimalInput.editState, decimalInput.currentValue, decimalInput.hintText,
        decimalInput.negativeNumbersAllowed, decimalInput.validation, decimalInput.decimalPlaces,
    ) { onChange(DecimalChange(decimalInput.id, it)) }
}

/**
 * Shared body of both DecimalField overloads. isRequired is always false here. The read-only text
 * is currentValue as stored, not the typed text.
 */
@Composable
private fun DecimalNumberField(
    modifier: Modifier,
    state: FieldState,
    currentValue: String?,
    hint: String,
    negativeNumbersAllowed: Boolean,
    validation: ValidationResult,
    decimalPlaces: Int?,
    onText: (String) -> Unit,
) {
    // With decimalPlaces 2, typing "-1,2345" keeps "1,23" when negatives are not allowed and
    // "-1,23" when they are. Only the first separator counts, so "1.2.3" becomes "1.2." and extra
    // separators or minus signs are never removed.
    FieldModeSwitch(
        modifier = modifier,
        state = state,
        isRequired = false,
        editContent = {
            val value = remember { mutableStateOf(currentValue ?: "") }
            // A stored value replaces the text unless it is the number typed, so "3." or "3,5"
            // stays as typed while a cleared (null, e.g. after a bad number) or changed value shows.
            LaunchedEffect(currentValue) {
                // Two texts that both fail to parse count as equal, so a half-typed "-" is not
                // overwritten by a stored value that does not parse either. The remember has no
                // key, so this effect is the only way a later value reaches the text.
                if (currentValue == null || currentValue.toDoubleOrNull() != value.value.replace(',', '.').toDoubleOrNull()) value.value = currentValue ?: ""
            }
            NumberInputField(
                modifier = modifier.wrapContentHeight(),
                value = value,
                label = hint,
                enabled = true,
                keyboardType = KeyboardType.Decimal,
                onValueChange = { text, _ -> onText(text) },
                // Digits and decimal separators, and a minus sign where the input allows signed
                // values, with at most decimalPlaces digits after the separator; whether the text
                // is a number is checked when it is submitted.
                transform = { input ->
                    val kept = input.filter { it.isDigit() || it == '.' || it == ',' || (it == '-' && negativeNumbersAllowed) }
                    val separator = kept.indexOfFirst { it == '.' || it == ',' }
                    if (decimalPlaces == null || separator < 0) kept else kept.take(separator + 1 + decimalPlaces)
                },
                validation = validation,
                maxLines = 1,
                readOnly = state == FieldState.Disabled,
            )
        },
        readContent = currentValue,
    )
}
