/*
 * Draws one string form field and turns user edits into form intents. renderField picks the path:
 * a field with choices goes through FieldFrame into renderChoices, which shows either a tappable
 * picker box or a row of segmented buttons, while a field without choices gets a remembered local
 * text holder and goes through renderTextField to FormTextField. Text edits reach onIntent as
 * StringChange and button taps as StringChoiceClicked, while a picker tap only writes the field's
 * alias into the value holder passed in. Most of these functions fold their changed flags into a
 * dirty mask and skip their body when that mask shows no input changed.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.b.Q
import androidx.compose.b.Y
import androidx.compose.b.e.B
import androidx.compose.b.e.G
import androidx.compose.b.e.aT
import androidx.compose.b.e.bo
import androidx.compose.b.e.x
import androidx.compose.d.aR
import androidx.compose.ext.*
import androidx.compose.d.bs
import androidx.compose.d.cB
import androidx.compose.d.ci
import androidx.compose.d.s
import androidx.compose.d.t
import androidx.compose.material3.dJ
import androidx.compose.material3.dw
import androidx.compose.material3.fL
import androidx.compose.material3.hB
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.Alignment
import androidx.compose.ui.s_2
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.x.g
import no.callelor.design.compose.theme.component.SegmentedButtonStyle
import no.callelor.feature.formengine.model.Many
import no.callelor.feature.formengine.model.Choice
import no.callelor.feature.formengine.model.Choices
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.StringChange
import no.callelor.feature.formengine.model.StringChoiceClicked
import no.callelor.feature.formengine.model.StringInput
import resources.Res
import resources.dropdownIcon

/**
 * Entry point for a string field: it wraps both branches in one column node and passes modifier,
 * state, value and onIntent down, with each parameter owning one two-bit slot in changed and
 * dirty.
 */
fun renderField(
    modifier: Modifier,
    state: StringInput,
    value: aR<String>,
    onIntent: (FormIntent) -> Unit,
    composer: s,
    changed: Int,
) {
    val restartComposer = composer.c(-694011370)
    // Where the caller left a slot as zero, this function fills it itself: 4, 32, 256 or 2048 when
    // the check on that argument returns true, otherwise 2, 16, 128 or 1024.
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(modifier)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.c(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.b(value)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.c(onIntent)) 2048 else 1024)
    }
    // 0x493 is 1171, so the body is skipped only when every slot holds its lower code and bit 0 is
    // clear; for example, changed 0 with all four checks false gives dirty 2+16+128+1024 = 1170,
    // which takes the else branch.
    if (restartComposer.a((dirty and 0x493) != 1170, dirty and 1)) {
        val modifierFlags = 0xe and dirty
        // Column layout node emitted inline
        val measurePolicy = G.a(
            androidx.compose.b.e.a.c(), Alignment.Start, restartComposer,
            (0xe and (modifierFlags shr 3)) or (0x70 and (modifierFlags shr 3))
        )
        val compositeKeyHash = androidx.compose.d.m.b(restartComposer, 0).hashCode()
        val localMap = restartComposer.t()
        val materialized = s_2.a(restartComposer, modifier)
        val factory = androidx.compose.ui.o.j_2.a()
        if (restartComposer.a() !is androidx.compose.d.c) {
            androidx.compose.d.m.a()
        }
        restartComposer.o()
        if (restartComposer.b()) {
            restartComposer.a(factory)
        } else {
            restartComposer.p()
        }
        cB.a(restartComposer, measurePolicy, androidx.compose.ui.o.j_2.e())
        cB.a(restartComposer, localMap, androidx.compose.ui.o.j_2.d())
        cB.a(restartComposer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
        cB.a(restartComposer, androidx.compose.ui.o.j_2.g())
        cB.a(restartComposer, materialized, androidx.compose.ui.o.j_2.c())
        // A non-null choices list alone decides between the choice UI and free text; the text
        // branch never looks at choices here.
        val choices = state.choices
        if (choices != null) {
            restartComposer.b(255852406)
            // The caption comes from displayText, and the trailing flags pass on only the modifier
            // slot (0xe and dirty), ORed with 0x6000.
            FieldFrame(
                modifier,
                state.fieldState,
                state.displayText?.caption,
                state.inputByUser,
                androidx.compose.d.d.j_2.a(875908447, true, { contentComposer: s, contentChanged: Int ->
                    renderChoices(choices, value, state, onIntent, contentComposer, contentChanged)
                }, restartComposer, 54),
                restartComposer,
                0x6000 or (0xe and dirty)
            )
            restartComposer.h()
        } else {
            restartComposer.b(256650966)
            // The local text holder is keyed on displayText, so a new display text from the model
            // discards whatever the user typed in the old holder.
            val displayTextChanged = restartComposer.b(state.displayText)
            val cached = restartComposer.s()
            // Local text state, recreated when the display text changes
            val text = (if (!displayTextChanged && cached !== t.a()) {
                cached
            } else {
                // The holder starts from the free text, falling back to an empty string when
                // displayText or its free text is null, and is stored so later passes reuse it.
                val created = ci.a(state.displayText?.freeText ?: "", null, 2, null)
                restartComposer.a(created)
                created
            }) as aR<String>
            // Slots are moved to match renderTextField's parameter order: onIntent goes from 0xc00
            // down to 0x180 (shr 3), state goes from 0x30 up to 0xc00 (shl 6), and 6 marks the
            // constant Modifier; the local text gets no bits, so renderTextField checks it itself.
            renderTextField(
                Modifier, text, onIntent, state, restartComposer,
                6 or (0x380 and (dirty shr 3)) or (0x1c00 and (dirty shl 6))
            )
            restartComposer.h()
        }
        restartComposer.q()
    } else {
        restartComposer.m()
    }
    // Registers a lambda that calls renderField again with the same arguments and the original
    // changed flags with bit 0 set.
    restartComposer.l()?.a { scopeComposer: s, _: Int ->
        renderField(modifier, state, value, onIntent, scopeComposer, bs.a(changed or 1))
    }
}

/**
 * Lays out the choices as one row whose content lambda receives a
 * SingleChoiceSegmentedButtonRowScope and hands it to renderSegmentedButtons.
 */
private fun renderSegmentedRow(
    choices: Choices,
    onIntent: (FormIntent) -> Unit,
    state: StringInput,
    composer: s,
    changed: Int,
) {
    val restartComposer = composer.c(647287751)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.c(choices)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.c(onIntent)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.c(state)) 256 else 128)
    }
    // With three parameters the mask is 0x93 (147); the value 146 means all three slots hold their
    // lower code and bit 0 is clear, which skips the row.
    if (restartComposer.a((dirty and 0x93) != 146, dirty and 1)) {
        fL.a(
            bo.a(Modifier, 0.0f, 1), 0.0f,
            androidx.compose.d.d.j_2.a(-1254932580, true, { scope: SingleChoiceSegmentedButtonRowScope, rowComposer: s, rowChanged: Int ->
                renderSegmentedButtons(choices, state, onIntent, scope, rowComposer, rowChanged)
            }, restartComposer, 54),
            restartComposer, 390, 2
        )
    } else {
        restartComposer.m()
    }
    restartComposer.l()?.a { scopeComposer: s, _: Int ->
        renderSegmentedRow(choices, onIntent, state, scopeComposer, bs.a(changed or 1))
    }
}

/**
 * Draws the picker as an outlined box holding the selected text and a dropdown icon; tapping it
 * does not send an intent but writes into value.
 */
private fun renderPicker(
    value: aR<String>,
    state: StringInput,
    choices: Choices,
    composer: s,
    changed: Int,
) {
    val restartComposer = composer.c(-1591507035)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(value)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.c(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.c(choices)) 256 else 128)
    }
    if (restartComposer.a((dirty and 0x93) != 146, dirty and 1)) {
        val outlined = Q.a(
            bo.b(aT.a(bo.a(Modifier, 0.0f, 1), 0.0f, g.c(4.0f), 0.0f, 0.0f, 13), g.c(48.0f)),
            g.c(1.0f),
            OutlinedTextFieldDefaults.b(restartComposer, 6).a(),
            androidx.compose.b.k.h.a(g.c(4.0f))
        )
        val clickModifier: Modifier
        // Only editable fields get a click handler; otherwise the plain Modifier is used, so taps
        // do nothing.
        if (state.editable) {
            restartComposer.b(-429887330)
            // The handler is rebuilt when the value slot reads exactly 4 or the state check
            // returns true, because the lambda captures both value and state.
            val invalid = ((dirty and 0xe) == 4) or restartComposer.c(state)
            val cached = restartComposer.s()
            val onClick = (if (!invalid && cached !== t.a()) {
                cached
            } else {
                val created: () -> Unit = { openChoiceSheet(value, state) }
                restartComposer.a(created as Any)
                created
            }) as Function0<Unit>
            clickModifier = Y.a(Modifier, false, null, null, null, onClick, 15)
            restartComposer.h()
        } else {
            restartComposer.b(-429884979)
            restartComposer.h()
            clickModifier = Modifier
        }
        // The border and size settings come first and the click modifier follows, so the click
        // applies to the whole outlined box.
        val boxModifier = outlined.then(clickModifier)
        // Box layout node emitted inline
        val measurePolicy = x.a(Alignment.TopStart, false)
        val compositeKeyHash = androidx.compose.d.m.b(restartComposer, 0).hashCode()
        val localMap = restartComposer.t()
        val materialized = s_2.a(restartComposer, boxModifier)
        val factory = androidx.compose.ui.o.j_2.a()
        if (restartComposer.a() !is androidx.compose.d.c) {
            androidx.compose.d.m.a()
        }
        restartComposer.o()
        if (restartComposer.b()) {
            restartComposer.a(factory)
        } else {
            restartComposer.p()
        }
        cB.a(restartComposer, measurePolicy, androidx.compose.ui.o.j_2.e())
        cB.a(restartComposer, localMap, androidx.compose.ui.o.j_2.d())
        cB.a(restartComposer, compositeKeyHash, androidx.compose.ui.o.j_2.f())
        cB.a(restartComposer, androidx.compose.ui.o.j_2.g())
        cB.a(restartComposer, materialized, androidx.compose.ui.o.j_2.c())
        val boxScope: BoxScope = B.a
        val textModifier = aT.a(boxScope.a(Modifier, Alignment.CenterStart), g.c(16.0f), 0.0f, g.c(38.0f), 0.0f, 10)
        val overflow = androidx.compose.ui.w.f.H.b()
        // Highlighted choices take their text color from highlightColor applied to the theme
        // value; all others use that theme value's q() color.
        val textColor = if (choices.highlighted) {
            restartComposer.b(218128432)
            val color = highlightColor(dJ.a(restartComposer, dJ.b), restartComposer, 0)
            restartComposer.h()
            color
        } else {
            restartComposer.b(218204692)
            val color = dJ.a(restartComposer, dJ.b).q()
            restartComposer.h()
            color
        }
        // Shows choices.selectedText, which the model supplies, rather than the text in value.
        hB.a(
            choices.selectedText, textModifier, textColor, null, 0L, null, null, null, 0L, null, null, 0L,
            overflow, false, 1, 0, null, null, restartComposer, 0, 24960, 241656
        )
        val iconModifier = aT.a(boxScope.a(Modifier, Alignment.CenterEnd), 0.0f, 0.0f, g.c(8.0f), 0.0f, 11)
        dw.a(
            org.jetbrains.a.a.r.a(Res.drawable.dropdownIcon, restartComposer, 0), "", iconModifier, 0L,
            restartComposer, 0x30 or androidx.compose.ui.h.e.b.b, 8
        )
        restartComposer.q()
    } else {
        restartComposer.m()
    }
    restartComposer.l()?.a { scopeComposer: s, _: Int ->
        renderPicker(value, state, choices, scopeComposer, bs.a(changed or 1))
    }
}

/**
 * Wraps the free-text editor in FieldFrame, giving the frame value.b() as its third argument, and
 * builds the editor inside the frame's content lambda.
 */
fun renderTextField(
    modifier: Modifier,
    value: aR<String>,
    onIntent: (FormIntent) -> Unit,
    state: StringInput,
    composer: s,
    changed: Int,
) {
    val restartComposer = composer.c(-609245599)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (restartComposer.b(modifier)) 4 else 2)
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (restartComposer.b(value)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (restartComposer.c(onIntent)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (restartComposer.c(state)) 2048 else 1024)
    }
    if (restartComposer.a((dirty and 0x493) != 1170, dirty and 1)) {
        // As in renderField, only the modifier slot is passed to FieldFrame, with 0x6000 added.
        FieldFrame(
            modifier,
            state.fieldState,
            value.b(),
            state.inputByUser,
            androidx.compose.d.d.j_2.a(1924212455, true, { contentComposer: s, contentChanged: Int ->
                renderTextFieldContent(state, modifier, value, onIntent, contentComposer, contentChanged)
            }, restartComposer, 54),
            restartComposer,
            0x6000 or (0xe and dirty)
        )
    } else {
        restartComposer.m()
    }
    restartComposer.l()?.a { scopeComposer: s, _: Int ->
        renderTextField(modifier, value, onIntent, state, scopeComposer, bs.a(changed or 1))
    }
}

/**
 * Builds the FormTextField for a free-text field, caching its change handler and input filter
 * between passes.
 */
private fun renderTextFieldContent(
    state: StringInput,
    modifier: Modifier,
    value: aR<String>,
    onIntent: (FormIntent) -> Unit,
    composer: s,
    changed: Int,
) {
    if (composer.a((changed and 3) != 2, changed and 1)) {
        // A text-field state can still carry choices; only their type matters here, for the
        // separator.
        val choiceType = state.choices?.choiceType
        // Only Many choices supply a separator. For any other choice type it is null and no
        // characters are filtered.
        val separator = (choiceType as? Many)?.separator
        val fieldModifier = bo.a(bo.a(modifier, 0.0f, 1), null, false, 3)
        val keyboardType = KeyboardType.Text
        val inputByUser = state.inputByUser
        val validation = state.validation
        val capitalization = KeyboardCapitalization.Sentences
        // Only FieldState.Disabled makes the field read-only; every other state leaves it
        // editable.
        val readOnly = state.fieldState == FieldState.Disabled
        val minHeight = g.c(84.0f)
        // The change handler captures onIntent and state, so a change check on either rebuilds it;
        // otherwise the stored lambda is reused.
        val changeInvalid = composer.b(onIntent) or composer.c(state)
        val cachedChange = composer.s()
        val onValueChange = (if (!changeInvalid && cachedChange !== t.a()) {
            cachedChange
        } else {
            val created: (String, Boolean) -> Unit = { text, confirmed ->
                dispatchTextChange(onIntent, state, text, confirmed)
            }
            composer.a(created)
            created
        }) as Function2<String, Boolean, Unit>
        // The filter depends only on the separator, so it is rebuilt only when the separator
        // changes.
        val filterInvalid = composer.b(separator)
        val cachedFilter = composer.s()
        val filter = (if (!filterInvalid && cachedFilter !== t.a()) {
            cachedFilter
        } else {
            val created: (String) -> String = { input -> stripChars(separator, input) }
            composer.a(created)
            created
        }) as Function1<String, String>
        FormTextField(
            fieldModifier, value, "...", inputByUser, keyboardType, onValueChange, filter, validation, 0,
            capitalization, readOnly, false, minHeight, composer, 805331328, 384, 2304
        )
    } else {
        composer.m()
    }
}

/**
 * Chooses the choice UI from choices.usePicker: a picker box when it is true, a segmented row
 * otherwise.
 */
private fun renderChoices(
    choices: Choices,
    value: aR<String>,
    state: StringInput,
    onIntent: (FormIntent) -> Unit,
    composer: s,
    changed: Int,
) {
    if (composer.a((changed and 3) != 2, changed and 1)) {
        if (choices.usePicker) {
            composer.b(-2032695015)
            // Passing 0 as changed leaves every slot open, so the callee checks all of its
            // arguments itself.
            renderPicker(value, state, choices, composer, 0)
            composer.h()
        } else {
            composer.b(-2032457028)
            renderSegmentedRow(choices, onIntent, state, composer, 0)
            composer.h()
        }
    } else {
        composer.m()
    }
}

/**
 * Emits one segmented button per choice, in list order, inside the row scope supplied by
 * renderSegmentedRow.
 */
private fun renderSegmentedButtons(
    choices: Choices,
    state: StringInput,
    onIntent: (FormIntent) -> Unit,
    scope: SingleChoiceSegmentedButtonRowScope,
    composer: s,
    changed: Int,
) {
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or (if (composer.b(scope)) 4 else 2)
    }
    // Only the scope slot is tracked here, so the mask 0x13 (19) compared with 18 skips the body
    // when the scope reads unchanged and bit 0 is clear.
    if (composer.a((dirty and 0x13) != 18, dirty and 1)) {
        choices.choiceList.forEachIndexed { index, choice ->
            val colors = SegmentedButtonStyle.colors(composer, SegmentedButtonStyle.stable)
            val selected = choice.selected
            val enabled = state.editable
            // The shape is chosen from the button's index and the total number of choices, so
            // where a button sits in the row sets its shape.
            val shape = SegmentedButtonDefaults.a(index, choices.choiceList.size, null, composer, 3072, 4)
            // Each button caches its own handler, rebuilt when onIntent, state or that choice
            // changes, because the lambda captures all three.
            val invalid = composer.b(onIntent) or composer.c(state) or composer.b(choice)
            val cached = composer.s()
            val onClick = (if (!invalid && cached !== t.a()) {
                cached
            } else {
                val created: () -> Unit = { dispatchSelection(onIntent, state, choice) }
                composer.a(created as Any)
                created
            }) as Function0<Unit>
            // Whether a button shows as selected comes from choice.selected in the model, not from
            // local state, and state.editable enables or disables every button together; only the
            // scope slot is forwarded.
            fL.a(
                scope, selected, onClick, shape, null, enabled, colors, null, null, null, null,
                androidx.compose.d.d.j_2.a(1954305588, true, { labelComposer: s, labelChanged: Int ->
                    renderOptionLabel(choice, labelComposer, labelChanged)
                }, composer, 54),
                composer, 0xe and dirty, 48, 968
            )
        }
    } else {
        composer.m()
    }
}

/**
 * Draws the label of one segmented button from choice.choiceName.
 */
private fun renderOptionLabel(
    choice: Choice,
    composer: s,
    changed: Int,
) {
    if (composer.a((changed and 3) != 2, changed and 1)) {
        hB.a(
            choice.choiceName, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L,
            androidx.compose.ui.w.f.H.b(), false, 1, 0, null, null, composer, 0, 24960, 241662
        )
    } else {
        composer.m()
    }
}

/**
 * Removes every occurrence of the separator's first character; with a null separator the
 * comparison is against null, so nothing is removed. Example: separator ";" and input "a;b;c" give
 * "abc".
 */
private fun stripChars(prefix: String?, input: String): String =
    input.filter { it != prefix?.first() }

private fun dispatchTextChange(
    onIntent: (FormIntent) -> Unit,
    field: StringInput,
    text: String,
    confirmed: Boolean,
) {
    // Each edit is reported with the field id and the whole current text, together with the field
    // state it was made against.
    onIntent(StringChange(field.id, text, field))
}

private fun dispatchSelection(
    onIntent: (FormIntent) -> Unit,
    field: StringInput,
    choice: Choice,
) {
    // A tap reports the choice's value and its solo flag, so the receiver can handle that choice
    // differently without looking up the choice again.
    onIntent(StringChoiceClicked(field.id, choice.choiceValue, choice.solo, field))
}

/**
 * Tapping the picker puts the field's alias in the sheet key holder, which opens its choice sheet.
 */
private fun openChoiceSheet(value: aR<String>, state: StringInput) {
    value.a(state.alias)
}
