// Stand-in for the R8 names of Compose Multiplatform resources used by the choice fields (painterResource), handing on to 1.7.3.
package org.jetbrains.a.a

import androidx.compose.ext.call
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.painter.Painter
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/** painterResource(resource) */
object r {
    fun a(resource: DrawableResource, composer: Composer, changed: Int): Painter = composer.call { painterResource(resource) }
}
