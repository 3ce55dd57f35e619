// Stand-in for the R8 names of Compose foundation layout (androidx.compose.foundation.layout), handing on to Compose 1.7.3.
package androidx.compose.b.e

import androidx.compose.ext.call
import androidx.compose.ext.dpOf
import androidx.compose.ext.isDefault
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Dp

/** Size modifiers; Dp values travel as Float, a trailing Int is the $default mask. */
object bo {
    /** fillMaxWidth(fraction) */
    fun a(modifier: Modifier, fraction: Float, default: Int): Modifier =
        modifier.fillMaxWidth(if (default.isDefault(0)) 1f else fraction)

    /** wrapContentHeight(align, unbounded) */
    fun a(modifier: Modifier, align: Alignment.Vertical?, unbounded: Boolean, default: Int): Modifier =
        modifier.wrapContentHeight(
            if (default.isDefault(0)) Alignment.CenterVertically else align!!,
            if (default.isDefault(1)) false else unbounded,
        )

    /** widthIn(min, max) */
    fun a(modifier: Modifier, min: Float, max: Float, default: Int): Modifier =
        modifier.widthIn(
            if (default.isDefault(0)) Dp.Unspecified else dpOf(min),
            if (default.isDefault(1)) Dp.Unspecified else dpOf(max),
        )

    /** height(height) */
    fun b(modifier: Modifier, height: Float): Modifier = modifier.height(dpOf(height))

    /** size(size) */
    fun c(modifier: Modifier, size: Float): Modifier = modifier.size(dpOf(size))

    /** fillMaxSize(fraction) */
    fun c(modifier: Modifier, fraction: Float, default: Int): Modifier =
        modifier.fillMaxSize(if (default.isDefault(0)) 1f else fraction)

    /** defaultMinSize(minWidth, minHeight) */
    fun c(modifier: Modifier, minWidth: Float, minHeight: Float, default: Int): Modifier =
        modifier.defaultMinSize(
            if (default.isDefault(0)) Dp.Unspecified else dpOf(minWidth),
            if (default.isDefault(1)) Dp.Unspecified else dpOf(minHeight),
        )
}

/** Padding modifiers; Dp values travel as Float, a trailing Int is the $default mask. */
object aT {
    /** padding(all) */
    fun a(modifier: Modifier, all: Float): Modifier = modifier.padding(dpOf(all))

    /** padding(horizontal, vertical) */
    fun a(modifier: Modifier, horizontal: Float, vertical: Float): Modifier =
        modifier.padding(dpOf(horizontal), dpOf(vertical))

    /** padding(horizontal, vertical) with defaults */
    fun a(modifier: Modifier, horizontal: Float, vertical: Float, default: Int): Modifier =
        modifier.padding(
            if (default.isDefault(0)) Dp(0f) else dpOf(horizontal),
            if (default.isDefault(1)) Dp(0f) else dpOf(vertical),
        )

    /** padding(start, top, end, bottom) with defaults */
    fun a(modifier: Modifier, start: Float, top: Float, end: Float, bottom: Float, default: Int): Modifier =
        modifier.padding(
            if (default.isDefault(0)) Dp(0f) else dpOf(start),
            if (default.isDefault(1)) Dp(0f) else dpOf(top),
            if (default.isDefault(2)) Dp(0f) else dpOf(end),
            if (default.isDefault(3)) Dp(0f) else dpOf(bottom),
        )
}

/** Spacer */
object bC {
    /**
     * The changed argument is ignored. call runs Spacer with changed 0, so Compose compares the
     * modifier itself instead of relying on the caller's flags.
     */
    fun a(modifier: Modifier, composer: Composer, changed: Int) = composer.call { Spacer(modifier) }
}

/** Window-insets padding (imePadding; nothing to pad on the desktop). */
object bT {
    fun b(modifier: Modifier): Modifier = modifier.imePadding()
}

/** Arrangement */
object a {
    fun c(): Arrangement.Vertical = Arrangement.Top
}

/** maybeCachedBoxMeasurePolicy (@PublishedApi internal in foundation-layout). */
object x {
    private val policy = Class.forName("androidx.compose.foundation.layout.BoxKt")
        .getMethod("maybeCachedBoxMeasurePolicy", Alignment::class.java, Boolean::class.javaPrimitiveType)

    fun a(alignment: Alignment, propagateMinConstraints: Boolean): MeasurePolicy =
        policy.invoke(null, alignment, propagateMinConstraints) as MeasurePolicy
}

/** columnMeasurePolicy (@PublishedApi internal in foundation-layout; composable). */
object G {
    private val policy = Class.forName("androidx.compose.foundation.layout.ColumnKt").getMethod(
        "columnMeasurePolicy", Arrangement.Vertical::class.java, Alignment.Horizontal::class.java,
        Composer::class.java, Int::class.javaPrimitiveType,
    )

    fun a(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
        policy.invoke(null, arrangement, alignment, composer, changed) as MeasurePolicy
}

/** BoxScopeInstance (internal); its align is `a(modifier, alignment)` in androidx.compose.ext. */
object B {
    @JvmField
    val a: BoxScope = Class.forName("androidx.compose.foundation.layout.BoxScopeInstance").getField("INSTANCE").get(null) as BoxScope
}

/** ColumnScopeInstance (internal); its align is `a(modifier, alignment)` in androidx.compose.ext. */
object J {
    @JvmField
    val a: ColumnScope = Class.forName("androidx.compose.foundation.layout.ColumnScopeInstance").getField("INSTANCE").get(null) as ColumnScope
}
