package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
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
    DecimalNumberField(
        modifier, floatInput.editState, floatInput.currentValue?.toString(), floatInput.hintText,
        floatInput.negativeNumbersAllowed, floatInput.validation,
    ) { onChange(FloatChange(floatInput.id, it)) }
}

/**
 * Shows a read-only value or an editable decimal number input depending on the field state, and
 * sends every edit up as a DecimalChange (the store debounces those).
 */
@Composable
fun DecimalField(modifier: Modifier, decimalInput: DecimalInput, onChange: (FormIntent) -> Unit) {
    DecimalNumberField(
        modifier, decimalInput.editState, decimalInput.currentValue, decimalInput.hintText,
        decimalInput.negativeNumbersAllowed, decimalInput.validation,
    ) { onChange(DecimalChange(decimalInput.id, it)) }
}

@Composable
private fun DecimalNumberField(
    modifier: Modifier,
    state: FieldState,
    currentValue: String?,
    hint: String,
    negativeNumbersAllowed: Boolean,
    validation: ValidationResult,
    onText: (String) -> Unit,
) {
    FieldModeSwitch(
        modifier = modifier,
        state = state,
        isRequired = false,
        editContent = {
            // Rebuilt only when the stored number changes; a null value shows as an empty field.
            val value = remember(currentValue) { mutableStateOf(currentValue ?: "") }
            NumberInputField(
                modifier = modifier.wrapContentHeight(),
                value = value,
                label = hint,
                enabled = true,
                keyboardType = KeyboardType.Decimal,
                onValueChange = { text, _ -> onText(text) },
                // Digits and decimal separators, and a minus sign where the input allows signed
                // values; whether the text is a number is checked when it is submitted.
                transform = { input -> input.filter { it.isDigit() || it == '.' || it == ',' || (it == '-' && negativeNumbersAllowed) } },
                validation = validation,
                maxLines = 1,
                readOnly = state == FieldState.Disabled,
            )
        },
        readContent = currentValue,
    )
}
