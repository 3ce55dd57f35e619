/*
 * Renders a form's date input as a fixed-height box that shows the formatted date or the field
 * label, with a clear icon and a calendar icon, and opens a Material 3 date picker dialog on tap.
 * The `DateInput` model is only read. Every change leaves through `onIntent` as a `DateChange`
 * carrying the field id and either the picked epoch millis or null when cleared. The box and
 * `FormDateDialog` share one saveable `MutableState<Boolean>`: the box sets it to open the dialog,
 * and the dialog resets it to close itself.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package no.callelor.feature.formengine.choice

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import no.callelor.design.system.compose.AutomationTag
import no.callelor.design.system.compose.automationTag
import no.callelor.design.system.compose.theme.Dimens
import no.callelor.design.system.compose.theme.placeholderText
import no.callelor.feature.formengine.model.DateChange
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.store.CallbackEffects.CallbackEffect
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.ic_delete
import resources.ic_edit_calendar

@Composable
fun DateField(
    modifier: Modifier,
    field: DateInput,
    onIntent: (FormIntent) -> Unit,
) {
    FieldModeSwitch(
        modifier,
        field.editState,
        field.dateFormatted,
        field.chooseDateTitle,
    ) {
        // Passing the `MutableState` object itself, not its value, is what lets the dialog's
        // buttons close it from inside `FormDateDialog`.
        val showDialog = rememberSaveable { mutableStateOf(false) }
        // Created with no initial selection, so the picker does not start on the field's current
        // value. Because the state is remembered here rather than inside the dialog, the last pick
        // stays selected the next time the dialog opens.
        val datePickerState = rememberDatePickerState()

        Box(
            modifier = modifier
                .height(56.dp)
                .background(
                    if (field.isEditable) {
                        MaterialTheme.colorScheme.surface
                    } else {
                        MaterialTheme.colorScheme.surfaceVariant
                    }
                )
                .border(
                    Dimens.borderWidth,
                    MaterialTheme.colorScheme.outlineVariant,
                    RoundedCornerShape(Dimens.cornerRadius)
                )
                .then(
                    if (field.isEditable) {
                        // Non-editable fields get an empty `Modifier`, so taps on the box do
                        // nothing and the dialog can never open.
                        Modifier.clickable { showDialog.value = true }
                    } else {
                        Modifier
                    }
                )
                .clip(RoundedCornerShape(Dimens.cornerRadius))
        ) {
            Box(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
                // Text and colour are chosen separately. `dateFormatted` falls back to `label`,
                // while the colour follows `hasValue`, so a label shown in place of a date appears
                // in the placeholder colour.
                Text(
                    text = field.dateFormatted ?: field.label,
                    modifier = Modifier
                        .padding(start = 16.dp)
                        .align(Alignment.CenterStart),
                    color = if (field.hasValue) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        MaterialTheme.colorScheme.placeholderText
                    },
                    textAlign = TextAlign.Start,
                )

                // The 48dp end padding places this icon left of the calendar icon: 16dp padding
                // plus the standard 24dp icon size leaves an 8dp gap between them.
                val deleteModifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 48.dp)
                Icon(
                    painter = painterResource(Res.drawable.ic_delete),
                    contentDescription = "Delete date",
                    // Without a value the delete icon is collapsed to zero width
                    modifier = deleteModifier
                        .then(if (!field.hasValue) deleteModifier.width(0.dp) else Modifier)
                        .clickable {
                            // The click handler stays attached on read-only fields, so this check
                            // is what keeps them from being cleared.
                            if (field.isEditable) {
                                // Null millis is the clear signal. The shown text then depends on
                                // what the model produces for `dateFormatted` afterwards.
                                onIntent(DateChange(field.id, null))
                            }
                        },
                    tint = MaterialTheme.colorScheme.onSurface,
                )

                // This icon has no click handler, so taps on it reach the surrounding box and open
                // the dialog like any other tap.
                Icon(
                    painter = painterResource(Res.drawable.ic_edit_calendar),
                    contentDescription = "Edit calendar",
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 16.dp),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }

        // Composed on every pass, but it draws nothing until `showDialog` is true.
        FormDateDialog(
            showDialog = showDialog,
            dateState = datePickerState,
            onDateSelected = { millis ->
                onIntent(DateChange(field.id, millis))
            },
        )
    }
}

@Composable
private fun FormDateDialog(
    showDialog: MutableState<Boolean>,
    dateState: DatePickerState,
    onDateSelected: (Long) -> Unit,
) {
    if (showDialog.value) {
        // Composed only while the dialog is visible, so it enters composition on each opening and
        // leaves on each close.
        CallbackEffect()
        // Dismissing by back or outside tap and pressing Cancel both only hide the dialog. OK
        // hides it first, then reports the selection only when one exists, so OK with no date
        // picked sends nothing.
        DatePickerDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDialog.value = false
                        dateState.selectedDateMillis?.let { onDateSelected(it) }
                    },
                    modifier = Modifier.automationTag("FormDateDialog"),
                ) {
                    Text("OK")
                }
            },
            dismissButton = {
                TextButton(onClick = { showDialog.value = false }) {
                    Text("Cancel")
                }
            },
        ) {
            AutomationTag("FormDateDialog")
            // `showModeToggle = false` keeps the picker in calendar mode with no switch to typed
            // input. Today's date is drawn in `onSurface` for both its text and its ring.
            DatePicker(
                state = dateState,
                modifier = Modifier.automationTag("FormDateDialog"),
                colors = DatePickerDefaults.colors(
                    todayContentColor = MaterialTheme.colorScheme.onSurface,
                    todayDateBorderColor = MaterialTheme.colorScheme.onSurface,
                ),
                showModeToggle = false,
            )
        }
    }
}
