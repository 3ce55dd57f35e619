/*
 * Draws one form field from its FormInput state. RenderField returns early for hidden fields,
 * builds a modifier for highlight and required border, and then picks a row or a stacked layout
 * from the width it is given. RenderFieldByType chooses the widget for the input's concrete type,
 * and every widget receives the onIntent callback. The MutableState<String> is passed only to the
 * StringInput and BooleanDateInput widgets. The padding constants at the end space both layouts,
 * with a tighter vertical value for read-only fields.
 */
package no.callelor.feature.formengine.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import highlightedFieldBackground
import no.callelor.design.core.ui.border.EdgeBorder
import no.callelor.design.core.ui.border.edgeBorder
import no.callelor.design.core.ui.layout.Breakpoints
import no.callelor.design.core.ui.model.field.Requirement
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.EditState
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.store.choice.BooleanField
import no.callelor.feature.formengine.choice.ChoiceList
import no.callelor.feature.formengine.store.choice.DateField
import no.callelor.feature.formengine.choice.DecimalField
import no.callelor.feature.formengine.store.choice.FieldHelp
import no.callelor.feature.formengine.store.choice.FieldLabel
import no.callelor.feature.formengine.store.choice.IntegerField
import no.callelor.feature.formengine.choice.NumericField
import no.callelor.feature.formengine.store.choice.renderField

/**
 * Top-level renderer for a single form field. Hidden fields are skipped; on wide screens
 * label, input and help are laid out in a row, otherwise they are stacked.
 */
@Composable
fun RenderField(
    state: FormInput,
    value: MutableState<String>,
    onIntent: (FormIntent) -> Unit,
) {
    // Returning before anything is emitted means a hidden field takes no space at all, not even
    // its padding or border.
    if (!state.isVisible) return

    val isRequired = state.requirement == Requirement.Required

    val baseModifier = Modifier.fillMaxWidth().wrapContentHeight()
    // The background comes first in the chain and the border is appended after it. A field that is
    // not highlighted, or not required, appends the empty Modifier, which leaves the chain
    // unchanged.
    val highlightedModifier = baseModifier.then(
        if (state.isHighlighted) {
            Modifier.background(MaterialTheme.colorScheme.highlightedFieldBackground())
        } else {
            Modifier
        }
    )
    // Required fields are marked with a 4 dp edge border
    val fieldModifier = highlightedModifier.then(
        if (isRequired) {
            // The colour is read from the theme's secondaryContainer, so it follows the active
            // colour scheme.
            Modifier.edgeBorder(EdgeBorder(4.dp, MaterialTheme.colorScheme.secondaryContainer))
        } else {
            Modifier
        }
    )

    // maxWidth here is the width the parent allows this field, so the layout reacts to the space
    // it is given rather than to the screen.
    BoxWithConstraints(modifier = fieldModifier) {
        val verticalPadding =
            if (state.editState == EditState.ReadOnly) ReadOnlyFieldVerticalPadding else FieldVerticalPadding

        // Both conditions must hold, so a field with supportsInlineLayout false stays stacked even
        // when wide. The row is also used when maxWidth exactly equals Breakpoints.Medium.
        if (maxWidth >= Breakpoints.Medium && state.supportsInlineLayout) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = verticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weights 3 and 2 split whatever width the unweighted help leaves. With 500 dp
                // free, the label gets 300 dp and the input gets 200 dp.
                FieldLabel(
                    Modifier.weight(3f).padding(horizontal = FieldHorizontalPadding),
                    state,
                )
                Box(modifier = Modifier.weight(2f).padding(end = FieldHorizontalPadding)) {
                    RenderFieldByType(
                        Modifier.fillMaxWidth().align(Alignment.CenterStart),
                        state,
                        value,
                        onIntent,
                    )
                }
                // Without help, the label and input share the whole row.
                if (state.help != null) {
                    FieldHelp(
                        Modifier.padding(end = FieldHorizontalPadding),
                        state.help,
                    )
                }
            }
        } else {
            // The outer Box lets the help be placed over the column's top-right corner instead of
            // on its own line.
            Box(modifier = Modifier.fillMaxWidth()) {
                Column {
                    FieldLabel(
                        Modifier.fillMaxWidth().padding(horizontal = FieldHorizontalPadding),
                        state,
                    )
                    // The fixed 4 dp top gap separates the input from the label. The bottom uses
                    // the read-only or editable padding chosen above.
                    Box(
                        modifier = Modifier.padding(
                            start = FieldHorizontalPadding,
                            top = 4.dp,
                            end = FieldHorizontalPadding,
                            bottom = verticalPadding,
                        )
                    ) {
                        RenderFieldByType(Modifier.fillMaxWidth(), state, value, onIntent)
                    }
                }
                // Aligned TopEnd in the Box, the help is drawn over the column, so the column
                // keeps the full width.
                if (state.help != null) {
                    FieldHelp(
                        Modifier.align(Alignment.TopEnd)
                            .padding(top = verticalPadding, end = FieldHorizontalPadding),
                        state.help,
                    )
                }
            }
        }
    }
}

/**
 * The caller passes in the modifier, so each layout decides the width and alignment and the widget
 * only fills it. The label and help are drawn by RenderField, not here.
 */
@Composable
private fun RenderFieldByType(
    modifier: Modifier,
    field: FormInput,
    value: MutableState<String>,
    onIntent: (FormIntent) -> Unit,
) {
    // Each input type maps to its own widget: DecimalInput uses NumericField and FloatInput uses
    // DecimalField. renderField, for StringInput, receives the shared value state: its picker sets
    // the field's key there, which opens the choice sheet.
    when (field) {
        is StringInput -> renderField(modifier, field, value, onIntent)
        is BooleanInput -> BooleanField(modifier, field, onIntent)
        is DecimalInput -> NumericField(modifier, field, onIntent)
        is FloatInput -> DecimalField(modifier, field, onIntent)
        is BooleanDateInput -> ChoiceList(modifier, field, value, onIntent)
        is IntegerInput -> IntegerField(modifier, field, onIntent)
        is DateInput -> DateField(modifier, field, onIntent)
    }
}

/** Space at the sides of a field row. */
private val FieldHorizontalPadding = PaddingMedium

/** Space above and below an editable field row. */
private val FieldVerticalPadding = PaddingSmall

/** Space above and below a read-only field row, which sits more compactly. */
private val ReadOnlyFieldVerticalPadding = 4.dp
