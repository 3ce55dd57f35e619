// Stand-in for the R8 names of the Compose runtime's composable lambdas (androidx.compose.runtime.internal), handing on to Compose 1.7.3.
package androidx.compose.d.d

import androidx.compose.ext.call
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.internal.rememberComposableLambda

object j_2 {
    /** rememberComposableLambda(key, tracked, block). */
    fun a(key: Int, tracked: Boolean, block: Any, composer: Composer, changed: Int): ComposableLambda =
        composer.call { rememberComposableLambda(key, tracked, block) }

    /** composableLambdaInstance(key, tracked, block). */
    fun a(key: Int, tracked: Boolean, block: Any): ComposableLambda = composableLambdaInstance(key, tracked, block)
}
