package no.callelor.feature.formengine.store.choice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import no.callelor.feature.formengine.choice.FormFieldContent
import no.callelor.feature.formengine.choice.InfoButton
import no.callelor.feature.formengine.choice.NumericField
import no.callelor.feature.formengine.choice.BooleanChoiceRow
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.StringInput

// The field widgets of the choice package, under the names the field renderer calls them by.

/** The yes/no field: [BooleanChoiceRow]. */
@Composable
fun BooleanField(modifier: Modifier, input: BooleanInput, onIntent: (FormIntent) -> Unit) =
    BooleanChoiceRow(modifier, input, onIntent)

/** The field's label row: [FormFieldContent]. */
@Composable
fun FieldLabel(modifier: Modifier, state: FormInput) = FormFieldContent(modifier, state)

/** The field's help button: [InfoButton]. The renderer shows it only for a field with help text. */
@Composable
fun FieldHelp(modifier: Modifier, help: String?) = InfoButton(modifier, help.orEmpty())

/** The whole-number field: [NumericField]. */
@Composable
fun IntegerField(modifier: Modifier, input: IntegerInput, onIntent: (FormIntent) -> Unit) =
    NumericField(modifier, input, onIntent)

/** The date field of the choice package. */
@Composable
fun DateField(modifier: Modifier, field: DateInput, onIntent: (FormIntent) -> Unit) =
    no.callelor.feature.formengine.choice.DateField(modifier, field, onIntent)

/**
 * The text field, with picker or segmented choices: the compiled choice.renderField. [value] is
 * the holder of the key of the field whose choice sheet is open.
 */
@Composable
fun renderField(modifier: Modifier, field: StringInput, value: MutableState<String>, onIntent: (FormIntent) -> Unit) =
    no.callelor.feature.formengine.choice.renderField(modifier, field, value, onIntent, currentComposer, 0)
