package no.callelor.feature.formengine.choice

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import no.callelor.core.ui.compose.theme.FormControlDefaults
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.BooleanChecked

/**
 * Shows the options as one segmented row, and each tap sends a BooleanChecked for this input with
 * the option's value.
 */
@Composable
fun ChoiceRow(modifier: Modifier, input: BooleanDateInput, onSelect: (FormIntent) -> Unit) {
    // Label of the currently selected option, if any
    val selected = input.options.firstOrNull { it.selected }

    // The selected option's label goes to the container, or null when no option is selected.
    FieldContainer(modifier, input.fieldState, selected?.label, input.details) {
        SingleChoiceSegmentedButtonRow(modifier) {
            // Choices
            input.options.forEachIndexed { index, option ->
                val colors = FormControlDefaults.segmentedButtonColors

                // itemShape takes the index and the option count, so only the first and last
                // buttons get the rounded outer ends.
                SegmentedButton(
                    selected = option.selected,
                    onClick = { onSelect(BooleanChecked(input.id, option.value)) },
                    shape = SegmentedButtonDefaults.itemShape(index, input.options.size),
                    enabled = input.editable,
                    colors = colors,
                    label = { Text(option.label) },
                )
            }
        }
    }
}

/**
 * [ChoiceRow] under the name the field renderer calls it by; the options need no
 * shared value holder.
 */
@Composable
fun ChoiceList(modifier: Modifier, input: BooleanDateInput, value: MutableState<String>, onIntent: (FormIntent) -> Unit) =
    ChoiceRow(modifier, input, onIntent)
