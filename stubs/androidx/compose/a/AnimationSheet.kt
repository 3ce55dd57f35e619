// Stand-in for the R8 names of Compose animation (androidx.compose.animation), handing on to Compose 1.7.3.
package androidx.compose.a

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.ext.isDefault
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize

/** animateContentSize(animationSpec, finishedListener); the trailing Int is the $default mask. */
object t {
    fun a(
        modifier: Modifier, animationSpec: FiniteAnimationSpec<IntSize>?,
        finishedListener: ((IntSize, IntSize) -> Unit)?, default: Int,
    ): Modifier {
        val listener = if (default.isDefault(1)) null else finishedListener
        return if (default.isDefault(0)) {
            modifier.animateContentSize(finishedListener = listener)
        } else {
            modifier.animateContentSize(animationSpec!!, listener)
        }
    }
}
