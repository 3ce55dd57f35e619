// Stand-in for the R8 names of Compose foundation shapes (androidx.compose.foundation.shape), handing on to Compose 1.7.3.
package androidx.compose.b.k

import androidx.compose.ext.dpOf
import androidx.compose.foundation.shape.RoundedCornerShape

/** RoundedCornerShape(size); the Dp travels as its Float value. */
object h {
    fun a(size: Float): RoundedCornerShape = RoundedCornerShape(dpOf(size))
}
