/*
 * Shows a form choice input as a modal bottom sheet and turns the user's picks into FormIntent
 * events. StringInputSheet runs ShowSheetEffect keyed on the open-sheet key held in value and
 * launches HideSheetEffect when dismissal is requested. It hands its content to SheetBody, which
 * keeps a free-text value and a callback that clears value, then calls SheetContent. SheetContent
 * sends StringChoiceClicked for each pick and draws OptionList plus an optional FreeTextInput.
 * Each function packs its parameters' change flags into a dirty integer, three bits per parameter,
 * and rebuilds a cached lambda only when a value it captures changes.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package no.callelor.feature.formengine.choice

import androidx.compose.b.Y
import androidx.compose.b.e.G
import androidx.compose.b.e.aT
import androidx.compose.b.e.bC
import androidx.compose.b.e.bo
import androidx.compose.b.e.x
import androidx.compose.d.aR
import androidx.compose.ext.*
import androidx.compose.d.ab
import androidx.compose.d.bs
import androidx.compose.d.cB
import androidx.compose.d.ci
import androidx.compose.d.s
import androidx.compose.d.t
import androidx.compose.material3.S
import androidx.compose.material3.dJ
import androidx.compose.material3.eZ
import androidx.compose.material3.ed
import androidx.compose.material3.SheetState
import androidx.compose.material3.hB
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.Alignment
import androidx.compose.ui.o.j_2
import androidx.compose.ui.s_2
import androidx.compose.ui.x.g

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import no.callelor.design.compose.ui.TrackScreen
import no.callelor.design.compose.ui.dimens.Dimens
import no.callelor.design.compose.ui.screenTagged
import no.callelor.feature.formengine.model.Choice
import no.callelor.feature.formengine.model.ChoiceType
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.ManyChoiceType
import no.callelor.feature.formengine.model.OneChoiceType
import no.callelor.feature.formengine.model.StringChoiceClicked
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.store.CallbackEffects

/**
 * Bottom sheet that lets the user pick a value for [input] from its choices.
 * [value] holds the key of the open sheet; it is cleared when the sheet is dismissed.
 */
fun StringInputSheet(
    value: aR<String?>,
    sheetState: SheetState,
    scope: CoroutineScope,
    input: StringInput,
    onEvent: (FormIntent) -> Unit,
    composer: s,
    changed: Int,
) {
    // The first parameter's flags sit at bits 1 to 3 and each later one is three bits higher, so
    // the masks run 6, 48, 384, 3072, 24576.
    val restartComposer = composer.c(-162461591)
    var dirty = changed
    // When the caller leaves a slot's two bits at zero, the function fills them in itself: the
    // higher bit (4, 32, 256, 2048 or 16384) if the check on that argument returns true, the lower
    // bit (2, 16, 128, 1024 or 8192) otherwise.
    if ((changed and 6) == 0) {
        dirty = dirty or if (restartComposer.b(value)) 4 else 2
    }
    if ((changed and 48) == 0) {
        dirty = dirty or if (restartComposer.b(sheetState)) 32 else 16
    }
    if ((changed and 384) == 0) {
        dirty = dirty or if (restartComposer.c(scope)) 256 else 128
    }
    if ((changed and 3072) == 0) {
        dirty = dirty or if (restartComposer.c(input)) 2048 else 1024
    }
    if ((changed and 24576) == 0) {
        dirty = dirty or if (restartComposer.c(onEvent)) 16384 else 8192
    }
    // Skip the body when no parameter changed
    if (restartComposer.a((dirty and 9363) != 9362, dirty and 1)) {
        CallbackEffects(restartComposer, 0)
        val key = value.b()
        // Mask 112 covers sheetState's slot, so this is true only when that slot holds 32, the
        // higher of the two bits set above.
        val sheetStateChanged = (dirty and 112) == 32
        val cachedShow = restartComposer.s()
        // The show effect is kept between calls and rebuilt only when sheetState's slot reads 32
        // or the stored entry is identical to t.a().
        val showEffect = if (sheetStateChanged || cachedShow === t.a()) {
            val effect = ShowSheetEffect(sheetState, null)
            restartComposer.a(effect)
            effect
        } else {
            cachedShow
        }
        @Suppress("UNCHECKED_CAST")
        ab.a(key, showEffect as suspend CoroutineScope.() -> Unit, restartComposer, 0)
        val tonalElevation = g.c(0f)
        // The dismiss lambda captures scope, sheetState and value, so it is rebuilt when the scope
        // check fires, sheetState's slot reads 32, or value's slot reads 4 (mask 14 covers bits 1
        // to 3).
        val dismissInvalid = restartComposer.c(scope) or ((dirty and 112) == 32) or ((dirty and 14) == 4)
        val cachedDismiss = restartComposer.s()
        @Suppress("UNCHECKED_CAST")
        val onDismissRequest = if (dismissInvalid || cachedDismiss === t.a()) {
            // The callback is an ordinary lambda, so it hands the suspending HideSheetEffect to
            // scope.launch instead of running it directly.
            val dismiss: () -> Unit = {
                scope.launch(block = HideSheetEffect(sheetState, value, null))
            }
            restartComposer.a(dismiss as Any)
            dismiss
        } else {
            cachedDismiss as () -> Unit
        }
        // Shifting dirty left by 3 moves sheetState's slot from bits 4 to 6 up to bits 7 to 9
        // (mask 0x380), the slot of ed.a's third argument, which is sheetState. For example, 32
        // becomes 256.
        ed.a(
            onDismissRequest,
            Modifier,
            sheetState,
            0f,
            false,
            null,
            0L,
            0L,
            tonalElevation,
            0L,
            FormSheetSingletons.dragHandle,
            null,
            null,
            androidx.compose.d.d.j_2.a(
                -1289856693,
                true,
                { column: Any?, contentComposer: Any?, contentChanged: Any? ->
                    SheetBody(input, onEvent, value, column as ColumnScope, contentComposer as s, contentChanged as Int)
                },
                restartComposer,
                54,
            ),
            restartComposer,
            0x6000030 or (0x380 and (dirty shl 3)),
            3078,
            6904,
        )
    } else {
        restartComposer.m()
    }
    // Whichever branch ran, the lambda given here calls StringInputSheet again with the same
    // arguments and changed or 1, so bit 0 is set on that call.
    val scopeUpdate = restartComposer.l()
    if (scopeUpdate != null) {
        scopeUpdate.a { nextComposer: Any?, _: Any? ->
            StringInputSheet(value, sheetState, scope, input, onEvent, nextComposer as s, bs.a(changed or 1))
        }
    }
}

/**
 * Draws the option list and, unless input.hideFreeText is set, a FreeTextInput below it. Picks
 * reach onEvent through a lambda cached across calls.
 */
@Suppress("UNCHECKED_CAST")
private fun SheetContent(
    value: aR<String>,
    input: StringInput,
    onEvent: (FormIntent) -> Unit,
    onDismiss: () -> Unit,
    composer: s,
    changed: Int,
) {
    // Slots here are value 6, input 48, onEvent 384 and onDismiss 3072.
    val restartComposer = composer.c(1630091256)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or if (restartComposer.b(value)) 4 else 2
    }
    if ((changed and 48) == 0) {
        dirty = dirty or if (restartComposer.c(input)) 32 else 16
    }
    if ((changed and 384) == 0) {
        dirty = dirty or if (restartComposer.c(onEvent)) 256 else 128
    }
    if ((changed and 3072) == 0) {
        dirty = dirty or if (restartComposer.c(onDismiss)) 2048 else 1024
    }
    // This is the four-parameter form of the skip check: 1171 is bit 0 plus the lower bit of each
    // slot, and 1170 is the same without bit 0.
    if (restartComposer.a((dirty and 1171) != 1170, dirty and 1)) {
        // The function requires input.choices to be set; a null throws NullPointerException here,
        // before anything is drawn.
        val choices = input.choices!!
        val type = choices.type
        val options = choices.options
        val editable = input.editable
        // The click lambda captures onEvent, input, choices and onDismiss. Masks 896 and 7168 test
        // the onEvent and onDismiss slots for their higher bits, 256 and 2048.
        val clickInvalid = ((dirty and 896) == 256) or restartComposer.c(input) or
            restartComposer.c(choices) or ((dirty and 7168) == 2048)
        val cachedClick = restartComposer.s()
        val onChoiceClick = if (clickInvalid || cachedClick === t.a()) {
            val click: (Choice) -> Unit = { choice ->
                onEvent.invoke(StringChoiceClicked(input.id, choice.value, choice.isExclusive, input))
                // A single choice closes the sheet right away
                if (choices.type is OneChoiceType) {
                    onDismiss.invoke()
                }
            }
            restartComposer.a(click)
            click
        } else {
            cachedClick as (Choice) -> Unit
        }
        // Shifting dirty right by 3 and masking with 14 moves input's slot from bits 4 to 6 down
        // to bits 1 to 3, OptionList's first parameter. For example, 32 becomes 4.
        OptionList(input, type, options, editable, onChoiceClick, restartComposer, 14 and (dirty shr 3))
        if (!input.hideFreeText) {
            restartComposer.b(-1145702988)
            val horizontal = aT.a(Modifier, g.c(16f), 0f, 2)
            val bottom = g.c(32f)
            // Each flag term moves one slot to the matching FreeTextInput parameter. value goes
            // from bits 1 to 3 to bits 4 to 6 (shl 3, mask 112). onEvent stays at bits 7 to 9
            // (mask 896). input goes from bits 4 to 6 to bits 10 to 12 (shl 6, mask 7168).
            FreeTextInput(
                aT.a(horizontal, 0f, g.c(16f), 0f, bottom, 5),
                value,
                onEvent,
                input,
                restartComposer,
                (112 and (dirty shl 3)) or (896 and dirty) or (7168 and (dirty shl 6)),
            )
            restartComposer.h()
        } else {
            restartComposer.b(-1145435830)
            restartComposer.h()
        }
    } else {
        restartComposer.m()
    }
    val scopeUpdate = restartComposer.l()
    if (scopeUpdate != null) {
        scopeUpdate.a { nextComposer: Any?, _: Any? ->
            SheetContent(value, input, onEvent, onDismiss, nextComposer as s, bs.a(changed or 1))
        }
    }
}

/**
 * Draws a header for field followed by one row per option. Each row's control follows the choice
 * type and is followed by a divider on every row but the last.
 */
@Suppress("UNCHECKED_CAST")
private fun OptionList(
    field: StringInput,
    type: ChoiceType,
    options: List<Choice>,
    editable: Boolean,
    onChoiceClick: (Choice) -> Unit,
    composer: s,
    changed: Int,
) {
    // Slots are field 6, type 48, options 384, editable 3072 and onChoiceClick 24576. The skip
    // check uses the same 9363 mask as StringInputSheet.
    val restartComposer = composer.c(718353127)
    var dirty = changed
    if ((changed and 6) == 0) {
        dirty = dirty or if (restartComposer.c(field)) 4 else 2
    }
    if ((changed and 48) == 0) {
        dirty = dirty or if (restartComposer.b(type)) 32 else 16
    }
    if ((changed and 384) == 0) {
        dirty = dirty or if (restartComposer.c(options)) 256 else 128
    }
    if ((changed and 3072) == 0) {
        dirty = dirty or if (restartComposer.b(editable)) 2048 else 1024
    }
    if ((changed and 24576) == 0) {
        dirty = dirty or if (restartComposer.c(onChoiceClick)) 16384 else 8192
    }
    if (restartComposer.a((dirty and 9363) != 9362, dirty and 1)) {
        val listModifier = aT.a(
            bo.a(androidx.compose.a.t.a(Modifier, null, null, 3), 0f, 1),
            0f,
            g.c(8f),
            1,
        )
        val clipped = listModifier.clip(
            androidx.compose.b.k.h.a(Dimens.listCornerRadius),
        )

        // Column holding the header and the options
        val columnPolicy = G.a(androidx.compose.b.e.a.c(), Alignment.Start, restartComposer, 0)
        val columnKeyHash = androidx.compose.d.m.b(restartComposer, 0).hashCode()
        val columnLocals = restartComposer.t()
        val columnModifier = s_2.a(restartComposer, clipped)
        val columnFactory = j_2.a()
        if (restartComposer.a() !is androidx.compose.d.c) {
            androidx.compose.d.m.a()
        }
        restartComposer.o()
        if (restartComposer.b()) {
            restartComposer.a(columnFactory)
        } else {
            restartComposer.p()
        }
        cB.a(restartComposer, columnPolicy, j_2.e())
        cB.a(restartComposer, columnLocals, j_2.d())
        cB.a(restartComposer, columnKeyHash, j_2.f())
        cB.a(restartComposer, j_2.g())
        cB.a(restartComposer, columnModifier, j_2.c())

        // The value 6 fills the first slot (the modifier) with both bits set. field's slot is
        // moved from bits 1 to 3 up to bits 4 to 6.
        FieldHeader(
            aT.a(bo.a(Modifier, 0f, 1), g.c(16f), 0f, 2),
            field,
            restartComposer,
            6 or (112 and (dirty shl 3)),
        )
        restartComposer.b(-1576454542)
        // The header is drawn even when options is empty, in which case no rows follow. With three
        // options, rows 0 and 1 get a divider and row 2 does not.
        options.forEachIndexed { index, choice ->
            val showDivider = index < options.size - 1
            val rowModifier = bo.b(bo.a(Modifier, 0f, 1), g.c(48f))
            // Each row's lambda is rebuilt when the editable slot reads 2048, when the
            // onChoiceClick slot reads 16384 (mask 57344), or when the check on that row's choice
            // fires.
            val clickInvalid = ((dirty and 7168) == 2048) or ((dirty and 57344) == 16384) or
                restartComposer.b(choice)
            val cachedClick = restartComposer.s()
            val onClick = if (clickInvalid || cachedClick === t.a()) {
                val click: () -> Unit = {
                    if (editable) {
                        onChoiceClick.invoke(choice)
                    }
                }
                restartComposer.a(click as Any)
                click
            } else {
                cachedClick as () -> Unit
            }
            val clickable = Y.a(
                rowModifier,
                false,
                null,
                null,
                null,
                onClick,
                15,
            )

            // Row box: option content plus the divider below it
            val rowPolicy = x.a(Alignment.TopStart, false)
            val rowKeyHash = androidx.compose.d.m.b(restartComposer, 0).hashCode()
            val rowLocals = restartComposer.t()
            val rowMaterialized = s_2.a(restartComposer, clickable)
            val rowFactory = j_2.a()
            if (restartComposer.a() !is androidx.compose.d.c) {
                androidx.compose.d.m.a()
            }
            restartComposer.o()
            if (restartComposer.b()) {
                restartComposer.a(rowFactory)
            } else {
                restartComposer.p()
            }
            cB.a(restartComposer, rowPolicy, j_2.e())
            cB.a(restartComposer, rowLocals, j_2.d())
            cB.a(restartComposer, rowKeyHash, j_2.f())
            cB.a(restartComposer, j_2.g())
            cB.a(restartComposer, rowMaterialized, j_2.c())
            val rowScope = androidx.compose.b.e.B.a

            val contentModifier = aT.a(bo.c(Modifier, 0f, 1), g.c(16f), 0f, 2)

            // Content box: selection control and label
            val contentPolicy = x.a(Alignment.TopStart, false)
            val contentKeyHash = androidx.compose.d.m.b(restartComposer, 0).hashCode()
            val contentLocals = restartComposer.t()
            val contentMaterialized = s_2.a(restartComposer, contentModifier)
            val contentFactory = j_2.a()
            if (restartComposer.a() !is androidx.compose.d.c) {
                androidx.compose.d.m.a()
            }
            restartComposer.o()
            if (restartComposer.b()) {
                restartComposer.a(contentFactory)
            } else {
                restartComposer.p()
            }
            cB.a(restartComposer, contentPolicy, j_2.e())
            cB.a(restartComposer, contentLocals, j_2.d())
            cB.a(restartComposer, contentKeyHash, j_2.f())
            cB.a(restartComposer, j_2.g())
            cB.a(restartComposer, contentMaterialized, j_2.c())
            val contentScope = androidx.compose.b.e.B.a

            // ManyChoiceType is matched by type with is, while OneChoiceType is compared with !=.
            // Any other ChoiceType throws NoWhenBranchMatchedException after its empty b/h pair.
            if (type is ManyChoiceType) {
                restartComposer.b(-817867091)
                S.a(
                    choice.selected,
                    null,
                    aT.a(contentScope.a(Modifier, Alignment.CenterEnd), g.c(12f), 0f, g.c(0f), 0f, 10),
                    false,
                    null,
                    null,
                    restartComposer,
                    48,
                    56,
                )
                restartComposer.h()
            } else {
                if (type != OneChoiceType) {
                    restartComposer.b(-1688954659)
                    restartComposer.h()
                    throw NoWhenBranchMatchedException()
                }
                restartComposer.b(-817377167)
                eZ.a(
                    choice.selected,
                    null,
                    aT.a(contentScope.a(Modifier, Alignment.CenterEnd), g.c(12f), 0f, g.c(0f), 0f, 10),
                    false,
                    null,
                    null,
                    restartComposer,
                    48,
                    56,
                )
                restartComposer.h()
            }
            // The label uses the labelLarge text style, and its color comes from
            // ThemeColors.labelColor given dJ.a's value.
            val labelStyle = dJ.b(restartComposer, dJ.b).labelLarge
            val labelColor = ThemeColors.labelColor(dJ.a(restartComposer, dJ.b), restartComposer, 0)
            val labelModifier = aT.a(contentScope.a(Modifier, Alignment.CenterStart), 0f, 0f, g.c(56f), 0f, 11)
            hB.a(
                choice.label,
                labelModifier,
                labelColor,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                androidx.compose.ui.w.f.H.b(),
                false,
                1,
                0,
                null,
                labelStyle,
                restartComposer,
                0,
                24960,
                110584,
            )
            restartComposer.q()
            // showDivider is false only for the last index, so dividers separate rows and never
            // follow the final one.
            if (showDivider) {
                restartComposer.b(-568308487)
                val dividerModifier = rowScope.a(bo.a(Modifier, 0f, 1), Alignment.BottomCenter)
                val dividerPadded = aT.a(bo.b(dividerModifier, Dimens.dividerThickness), g.c(16f), 0f, 2)
                bC.a(
                    androidx.compose.b.p.a(dividerPadded, dJ.a(restartComposer, dJ.b).B(), null, 2),
                    restartComposer,
                    0,
                )
                restartComposer.h()
            } else {
                restartComposer.b(-567862583)
                restartComposer.h()
            }
            restartComposer.q()
        }
        restartComposer.h()
        restartComposer.q()
    } else {
        restartComposer.m()
    }
    val scopeUpdate = restartComposer.l()
    if (scopeUpdate != null) {
        scopeUpdate.a { nextComposer: Any?, _: Any? ->
            OptionList(field, type, options, editable, onChoiceClick, nextComposer as s, bs.a(changed or 1))
        }
    }
}

/**
 * Tags the sheet as FormStringInputSheet, lays it out in a column, and calls SheetContent with the
 * free-text value and a dismiss callback. It builds no dirty flags of its own and decides whether
 * to skip from changed alone (mask 17).
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
private fun SheetBody(
    input: StringInput,
    onEvent: (FormIntent) -> Unit,
    value: aR<String?>,
    column: ColumnScope,
    composer: s,
    changed: Int,
) {
    if (composer.a((changed and 17) != 16, changed and 1)) {
        TrackScreen("FormStringInputSheet", composer, 6)
        val currentValue = input.currentValue
        // The free-text value is kept across calls and rebuilt only when the check on
        // input.currentValue fires or nothing is stored yet. It starts from currentValue's
        // freeText, or empty when currentValue or its freeText is null.
        val textInvalid = composer.b(currentValue)
        val cachedText = composer.s()
        val inputText = if (textInvalid || cachedText === t.a()) {
            val state = ci.a(input.currentValue?.freeText ?: "", null, 2, null)
            composer.a(state)
            state
        } else {
            cachedText
        } as aR<String>
        val sheetModifier = screenTagged(Modifier, "FormStringInputSheet", composer, 54)

        val columnPolicy = G.a(androidx.compose.b.e.a.c(), Alignment.Start, composer, 0)
        val columnKeyHash = androidx.compose.d.m.b(composer, 0).hashCode()
        val columnLocals = composer.t()
        val columnModifier = s_2.a(composer, sheetModifier)
        val columnFactory = j_2.a()
        if (composer.a() !is androidx.compose.d.c) {
            androidx.compose.d.m.a()
        }
        composer.o()
        if (composer.b()) {
            composer.a(columnFactory)
        } else {
            composer.p()
        }
        cB.a(composer, columnPolicy, j_2.e())
        cB.a(composer, columnLocals, j_2.d())
        cB.a(composer, columnKeyHash, j_2.f())
        cB.a(composer, j_2.g())
        cB.a(composer, columnModifier, j_2.c())

        val dismissInvalid = composer.b(value)
        val cachedDismiss = composer.s()
        val onDismiss = if (dismissInvalid || cachedDismiss === t.a()) {
            // This callback only passes null to value.a. Unlike the sheet's own dismiss request,
            // it does not launch HideSheetEffect. SheetContent calls it after a single-choice
            // pick.
            val dismiss: () -> Unit = { value.a(null) }
            composer.a(dismiss as Any)
            dismiss
        } else {
            cachedDismiss as () -> Unit
        }
        // Passing 0 as changed leaves every slot empty, so SheetContent checks each argument
        // itself.
        SheetContent(inputText, input, onEvent, onDismiss, composer, 0)
        composer.q()
    } else {
        composer.m()
    }
}
