// Stand-in for the R8 names of Compose UI drawing modifiers (androidx.compose.ui.draw), handing on to Compose 1.7.3.
package androidx.compose.ui.e

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

/** clip(shape) */
object f_2 {
    fun a(modifier: Modifier, shape: Shape): Modifier = modifier.clip(shape)
}
