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
fun showForm(scope: Modifier, input: BooleanInput, onIntent: (FormIntent) -> Unit) {
    val fieldState = input.s()
    // Items whose c() is null are dropped here, so the summary value shown by FieldModeSwitch only
    // ever comes from an item that can send a selection.
    val selectableItems = input.r().filter { it.c() != null }
    // If no remaining item has b() true, the value passed on is null.
    val firstSelectable = selectableItems.firstOrNull { it.b() }
    val initialKey = input.i()

    FieldModeSwitch(
        scope     = scope,
        state     = fieldState,
        value     = firstSelectable?.a(),
        modeKey   = initialKey,
    ) {
        // The same modifier goes to both the switch and the button row.
        formContainer(scope, input, onIntent)
    }
}

// ---- Input helpers ---------------------------------------------------

/** Creates a [BooleanChecked] and forwards it to [onIntent]. */
private fun notifySelection(
    onIntent : (FormIntent) -> Unit,
    input    : BooleanInput,
    item     : BooleanItem,
) {
    // The intent carries the item's c() as is; fieldRows renders every item, so this may be null
    // for items that the summary filter skips.
    onIntent(BooleanChecked(input.b(), item.c()))
}

// ---- Field rendering -------------------------------------------------

@Composable
private fun fieldLabel(item: BooleanItem) {
    Text(item.a())
}

/**
 * Draws one segmented button per item of r(), in list order, including items with a null c().
 */
@Composable
private fun fieldRows(
    rowScope      : SingleChoiceSegmentedButtonRowScope,
    input         : BooleanInput,
    onIntent      : (FormIntent) -> Unit,
) {
    // Calling r() again here and in itemShape assumes it returns the same list each time; index
    // and count decide which buttons get rounded end corners.
    input.r().forEachIndexed { index, item ->
        val colors = AppTheme.segmentedButtonColors()

        // Selection is read from the item's b() on each recomposition; clicking only emits an
        // intent, so the highlight changes only when a new input arrives.
        rowScope.SegmentedButton(
            selected       = item.b(),
            onClick        = { notifySelection(onIntent, input, item) },
            shape          = SegmentedButtonDefaults.itemShape(index = index, count = input.r().size),
            enabled        = input.l(),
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
    SingleChoiceSegmentedButtonRow(
        modifier = modifier,
        content  = {
            fieldRows(this, input, onIntent)
        },
    )
}
