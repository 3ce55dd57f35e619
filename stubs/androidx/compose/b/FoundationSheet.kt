// Stand-in for the R8 names of Compose foundation modifiers (clickable, background, border), handing on to Compose 1.7.3.
package androidx.compose.b

import androidx.compose.ext.colorOf
import androidx.compose.ext.dpOf
import androidx.compose.ext.isDefault
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role

/** clickable(enabled, onClickLabel, role, interactionSource, onClick); the trailing Int is the $default mask. */
object Y {
    fun a(
        modifier: Modifier, enabled: Boolean, onClickLabel: String?, role: Role?,
        interactionSource: MutableInteractionSource?, onClick: () -> Unit, default: Int,
    ): Modifier {
        val on = if (default.isDefault(0)) true else enabled
        val label = if (default.isDefault(1)) null else onClickLabel
        val semanticRole = if (default.isDefault(2)) null else role
        val source = if (default.isDefault(3)) null else interactionSource
        return if (source == null) {
            modifier.clickable(on, label, semanticRole, onClick)
        } else {
            modifier.composed { clickable(source, LocalIndication.current, on, label, semanticRole, onClick) }
        }
    }
}

/** background(color, shape); the colour travels as its packed Long. */
object p {
    fun a(modifier: Modifier, color: Long, shape: Shape?, default: Int): Modifier =
        modifier.background(colorOf(color), if (default.isDefault(1)) RectangleShape else shape!!)
}

/** border(width, color, shape) */
object Q {
    fun a(modifier: Modifier, width: Float, color: Long, shape: Shape): Modifier =
        modifier.border(dpOf(width), colorOf(color), shape)
}
