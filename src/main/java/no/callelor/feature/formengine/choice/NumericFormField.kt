/*
 * Builds the form's number field, where an integer input goes through a mode switch that either
 * shows an editable text field or shows the value as read-only text, and a decimal input is handed
 * straight to the decimal field. Edits are not stored here: each change is sent to the caller as
 * an IntegerChange intent carrying the field id and the text, and the caller supplies the new
 * input.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.IntegerInput

@Composable
fun NumericField(
    modifier: Modifier,
    integerInput: IntegerInput,
    onChange: (FormIntent) -> Unit,
) {
    // The read-only content is the value as text, or null when no value is set.
    FieldModeSwitch(
        modifier = modifier,
        state = integerInput.state,
        isRequired = integerInput.isRequired,
        editContent = {
            val value = remember(integerInput.value) {
                // The value is the remember key, so the local text resets whenever the input's
                // value changes, and a null value starts as empty text.
                mutableStateOf(integerInput.value?.toString() ?: "")
            }

            val onChangeFn: (String, Boolean) -> Unit = { str, _ ->
                onChange(IntegerChange(fieldId = integerInput.id, textInput = str))
            }

            // Keeps digits, and the minus sign only where the input allows signed values
            val sanitizeInput = { input: String ->
                val sb = StringBuilder()

                input.forEach { ch ->
                    if (ch.isDigit() || (ch == '-' && integerInput.maySignBeFirst)) {
                        // All other characters are dropped, so "-1a2" becomes "-12" when signs are
                        // allowed and "12" when they are not.
                        sb.append(ch)
                    }
                }
                sb.toString()
            }

            NumberInputField(
                modifier = modifier.wrapContentHeight(),
                value = value,
                label = integerInput.hint,
                enabled = integerInput.isRequired,
                keyboardType = KeyboardType.Number,
                onValueChange = onChangeFn,
                transform = sanitizeInput,
                validation = integerInput.validation,
                maxLines = 1,
                readOnly = integerInput.state == FieldState.Disabled,
                showActions = true,
            )
        },
        readContent = integerInput.value?.toString(),
    )
}

/** A decimal input given to the number field is edited as the decimal field. */
@Composable
fun NumericField(
    modifier: Modifier,
    decimalInput: DecimalInput,
    onChange: (FormIntent) -> Unit,
) = DecimalField(modifier, decimalInput, onChange)
