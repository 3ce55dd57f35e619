// Stand-in for the R8 names of members of real Compose UI types (the Box and Column scopes' align), handing on to Compose 1.7.3.
package androidx.compose.ext

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/** BoxScope.align */
fun BoxScope.a(modifier: Modifier, alignment: Alignment): Modifier = modifier.align(alignment)

/** ColumnScope.align */
fun ColumnScope.a(modifier: Modifier, alignment: Alignment.Horizontal): Modifier = modifier.align(alignment)

// Values that decompiled code passes in raw form.

/** A Color passed as its packed Long. */
fun colorOf(packed: Long): Color = Color(packed.toULong())

/** A Dp passed as its Float value. */
fun dpOf(value: Float): Dp = Dp(value)

/** A TextUnit passed as its packed Long: unit type in bits 32-39, the Float value in the low 32 bits. */
fun textUnitOf(packed: Long): TextUnit {
    val value = Float.fromBits(packed.toInt())
    return when (packed and 0xFF_0000_0000L) {
        0x1_0000_0000L -> value.sp
        0x2_0000_0000L -> value.em
        else -> TextUnit.Unspecified
    }
}

/** Whether bit [index] of a $default mask is set, that is, the argument takes its default. */
fun Int.isDefault(index: Int): Boolean = this and (1 shl index) != 0
