// Stand-in for the R8 names of Material 3 controls used by the choice sheet and fields (Checkbox, RadioButton, Icon, segmented buttons), handing on to Compose 1.7.3.
package androidx.compose.material3

import androidx.compose.ext.invokeComposable
import androidx.compose.ext.withoutDefaultBit
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter

// The composables are called through their JVM form with the caller's composer and $default
// mask, so each one applies its own defaults; `changed` is passed as 0 (compare everything).

/** Checkbox(checked, onCheckedChange, modifier, enabled, colors, interactionSource) */
object S {
    fun a(
        checked: Boolean, onCheckedChange: ((Boolean) -> Unit)?, modifier: Modifier?, enabled: Boolean,
        colors: CheckboxColors?, interactionSource: MutableInteractionSource?,
        composer: Composer, changed: Int, default: Int,
    ) = invokeComposable(
        "androidx.compose.material3.CheckboxKt", "Checkbox", null,
        checked, onCheckedChange, modifier, enabled, colors, interactionSource, composer, 0, default,
    )
}

/** RadioButton(selected, onClick, modifier, enabled, colors, interactionSource) */
object eZ {
    fun a(
        selected: Boolean, onClick: (() -> Unit)?, modifier: Modifier?, enabled: Boolean,
        colors: RadioButtonColors?, interactionSource: MutableInteractionSource?,
        composer: Composer, changed: Int, default: Int,
    ) = invokeComposable(
        "androidx.compose.material3.RadioButtonKt", "RadioButton", null,
        selected, onClick, modifier, enabled, colors, interactionSource, composer, 0, default,
    )
}

/** Icon(painter, contentDescription, modifier, tint); the tint travels as its packed Long. */
object dw {
    fun a(
        painter: Painter, contentDescription: String?, modifier: Modifier?, tint: Long,
        composer: Composer, changed: Int, default: Int,
    ) = invokeComposable(
        "androidx.compose.material3.IconKt", "Icon-ww6aTOc", Painter::class.java,
        painter, contentDescription, modifier, tint, composer, 0, default,
    )
}

/** SingleChoiceSegmentedButtonRow and SingleChoiceSegmentedButtonRowScope.SegmentedButton */
object fL {
    /** SingleChoiceSegmentedButtonRow(modifier, space, content); the space Dp travels as its Float value. */
    fun a(modifier: Modifier?, space: Float, content: Any, composer: Composer, changed: Int, default: Int) =
        invokeComposable(
            "androidx.compose.material3.SegmentedButtonKt", "SingleChoiceSegmentedButtonRow-uFdPcIQ", null,
            modifier, space, content, composer, 0, default,
        )

    /**
     * SegmentedButton(selected, onClick, shape, modifier, enabled, colors, border, contentPadding,
     * interactionSource, icon, label). contentPadding (mask bit 7) belongs to later versions and is
     * always defaulted: it is dropped here.
     */
    @Suppress("UNUSED_PARAMETER")
    fun a(
        scope: SingleChoiceSegmentedButtonRowScope, selected: Boolean, onClick: () -> Unit, shape: Shape,
        modifier: Modifier?, enabled: Boolean, colors: SegmentedButtonColors?, border: BorderStroke?,
        contentPadding: PaddingValues?, interactionSource: MutableInteractionSource?, icon: Any?, label: Any,
        composer: Composer, changed: Int, changed1: Int, default: Int,
    ) = invokeComposable(
        "androidx.compose.material3.SegmentedButtonKt", "SegmentedButton", SingleChoiceSegmentedButtonRowScope::class.java,
        scope, selected, onClick, shape, modifier, enabled, colors, border, interactionSource, icon, label,
        composer, 0, 0, default.withoutDefaultBit(7),
    )
}
