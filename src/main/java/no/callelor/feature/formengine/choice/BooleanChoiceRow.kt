package no.callelor.feature.formengine.choice

import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import no.callelor.core.ui.theme.colors.AppTheme
import no.callelor.feature.formengine.model.BooleanChecked
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.BooleanItem
import no.callelor.feature.formengine.model.FormIntent

/**
 * Composable root for a single-choice form field.
 * The field's items are shown as a row of segmented buttons, wrapped in [FieldModeSwitch]
 * together with the label of the first selected item that has a value.
 */
@Composable
fun BooleanChoiceRow(modifier: Modifier, input: BooleanInput, onIntent: (FormIntent) -> Unit) {
    // The switch gets the field's edit state, while the buttons themselves follow isEditable.
    val fieldState = input.editState
    // Items whose pbValue is null are dropped here, so the summary value shown by FieldModeSwitch only
    // ever comes from an item that can send a selection.
    val selectableItems = input.booleanItems.filter { it.pbValue != null }
    // If no remaining item is selected, the value passed on is null.
    val firstSelectable = selectableItems.firstOrNull { it.selected }

    // input.highlight is passed on as inputByUser.
    FieldModeSwitch(
        modifier  = modifier,
        state     = fieldState,
        value     = firstSelectable?.name,
        inputByUser = input.highlight,
    ) {
        // The same modifier goes to both the switch and the button row.
        formContainer(modifier, input, onIntent)
    }
}

// ---- Input helpers ---------------------------------------------------

/** Creates a [BooleanChecked] and forwards it to [onIntent]. */
private fun notifySelection(
    onIntent : (FormIntent) -> Unit,
    input    : BooleanInput,
    item     : BooleanItem,
) {
    // The intent carries the item's pbValue as is; fieldRows renders every item, so this may be null
    // for items that the summary filter skips.
    onIntent(BooleanChecked(input.id, item.pbValue))
}

// ---- Field rendering -------------------------------------------------

@Composable
private fun fieldLabel(item: BooleanItem) {
    // The item name is shown as it is.
    Text(item.name)
}

/**
 * Draws one segmented button per item of booleanItems, in list order, including items with a null
 * pbValue.
 */
@Composable
private fun fieldRows(
    rowScope      : SingleChoiceSegmentedButtonRowScope,
    input         : BooleanInput,
    onIntent      : (FormIntent) -> Unit,
) {
    // Reading booleanItems here and in itemShape assumes the same list each time; index
    // and count decide which buttons get rounded end corners.
    input.booleanItems.forEachIndexed { index, item ->
        val colors = AppTheme.segmentedButtonColors()

        // Selection is read from the item's selected on each recomposition; clicking only emits an
        // intent, so the highlight changes only when a new input arrives.
        rowScope.SegmentedButton(
            selected       = item.selected,
            onClick        = { notifySelection(onIntent, input, item) },
            shape          = SegmentedButtonDefaults.itemShape(index = index, count = input.booleanItems.size),
            enabled        = input.isEditable,
            colors         = colors,
            label          = { fieldLabel(item) },
        )
    }
}

// ---- Form container --------------------------------------------------

@Composable
private fun formContainer(
    modifier      : Modifier,
    input         : BooleanInput,
    onIntent      : (FormIntent) -> Unit,
) {
    // The row's scope is handed to fieldRows so that the buttons share this row's single choice.
    SingleChoiceSegmentedButtonRow(
        modifier = modifier,
        content  = {
            fieldRows(this, input, onIntent)
        },
    )
}
