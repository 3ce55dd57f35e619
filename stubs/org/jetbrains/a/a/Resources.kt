// Stand-in for the R8 names of Compose Multiplatform resources (org.jetbrains.compose.resources), handing on to 1.7.3.
package org.jetbrains.a.a

import androidx.compose.ext.call
import androidx.compose.runtime.Composer
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/** stringResource(resource) */
object Z {
    fun a(resource: StringResource, composer: Composer, changed: Int): String = composer.call { stringResource(resource) }
}
