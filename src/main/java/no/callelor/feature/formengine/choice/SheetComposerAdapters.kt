package no.callelor.feature.formengine.choice

import androidx.compose.ext.call
import androidx.compose.ext.isDefault
import androidx.compose.material3.R8ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.ValidationResult
import no.callelor.feature.formengine.store.CallbackEffects

// The compiled form of source-level composables, as FormSheet.kt and StringField.kt call them:
// arguments, then the composer and the `changed` flags (and the $default mask where there is one).

/** CallbackEffects.CallbackEffect() */
@Suppress("UNUSED_PARAMETER")
operator fun CallbackEffects.invoke(composer: Composer, changed: Int) = composer.call { CallbackEffect() }

/** The option list's header: the field's label row. */
@Suppress("UNUSED_PARAMETER")
internal fun FieldHeader(modifier: Modifier, field: StringInput, composer: Composer, changed: Int) =
    composer.call { FormFieldContent(modifier, field) }

/** The sheet's free-text input. */
internal fun FreeTextInput(
    modifier: Modifier, value: MutableState<String>, onEvent: (FormIntent) -> Unit, input: StringInput,
    composer: Composer, changed: Int,
) = renderTextField(modifier, value, onEvent, input, composer, changed)

/** FieldFrame(modifier, fieldState, text, inputByUser, content) */
@Suppress("UNUSED_PARAMETER", "UNCHECKED_CAST")
internal fun FieldFrame(
    modifier: Modifier, fieldState: FieldState, text: String?, inputByUser: Boolean, content: Any,
    composer: Composer, changed: Int,
) = composer.call { FieldFrame(modifier, fieldState, text, inputByUser, content as @Composable () -> Unit) }

/** NumberInputField with the decompiled argument order; the min height Dp travels as its Float value. */
@Suppress("UNUSED_PARAMETER")
internal fun FormTextField(
    modifier: Modifier?, value: MutableState<String>, label: String?, enabled: Boolean, keyboardType: KeyboardType,
    onValueChange: (String, Boolean) -> Any, transform: ((String) -> String)?, validation: ValidationResult,
    maxLines: Int, capitalization: KeyboardCapitalization?, readOnly: Boolean, showActions: Boolean, minHeight: Float,
    composer: Composer, changed: Int, changed1: Int, default: Int,
) = composer.call {
    // An argument at a position that d.isDefault reports is replaced by a fixed value, so a null
    // passed there is never unwrapped. Positions 1, 3, 4, 5 and 7 are always used as passed.
    val d = default
    // minHeight is rewrapped as Dp, so 84f becomes 84.dp. When position 12 is reported as
    // defaulted, 58.dp is used whatever was passed.
    NumberInputField(
        modifier = if (d.isDefault(0)) Modifier else modifier!!,
        value = value,
        label = if (d.isDefault(2)) "" else label!!,
        enabled = enabled,
        keyboardType = keyboardType,
        onValueChange = onValueChange,
        transform = if (d.isDefault(6)) { text -> text } else transform!!,
        validation = validation,
        maxLines = if (d.isDefault(8)) Int.MAX_VALUE else maxLines,
        capitalization = if (d.isDefault(9)) KeyboardCapitalization.None else capitalization!!,
        readOnly = if (d.isDefault(10)) false else readOnly,
        showActions = if (d.isDefault(11)) false else showActions,
        minHeight = if (d.isDefault(12)) 58.dp else Dp(minHeight),
    )
}

/** The drag handle of the choice sheet. */
internal object FormSheetSingletons {
    /**
     * Refers to the one lambda held by SheetDragHandle, so every read yields the same instance.
     */
    val dragHandle: @Composable () -> Unit = SheetDragHandle.dragHandle
}

/** Text colours of the choice sheet and picker, read from the theme. */
internal object ThemeColors {
    /** An option's label in the choice sheet. */
    @Suppress("UNUSED_PARAMETER")
    fun labelColor(colors: R8ColorScheme, composer: Composer, changed: Int): Long = colors.q()
}

/** The selected text of a highlighted picker. */
@Suppress("UNUSED_PARAMETER")
internal fun highlightColor(colors: R8ColorScheme, composer: Composer, changed: Int): Long =
    colors.scheme.primary.value.toLong()
