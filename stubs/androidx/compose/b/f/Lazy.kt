// Stand-in for the R8 names of Compose foundation lazy lists (androidx.compose.foundation.lazy), handing on to Compose 1.7.3.
package androidx.compose.b.f

import androidx.compose.ext.call
import androidx.compose.ext.lambdaAs
import androidx.compose.ext.isDefault
import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** LazyListScope; its companion holds item(key, contentType, content). */
interface B : LazyListScope {
    companion object {
        /** item(key, contentType, content) with its $default mask. */
        @Suppress("UNCHECKED_CAST")
        fun a(scope: LazyListScope, key: Any?, contentType: Any?, content: Any, default: Int, marker: Any?) =
            scope.item(
                if (default.isDefault(0)) null else key,
                if (default.isDefault(1)) null else contentType,
                content.lambdaAs<@Composable LazyItemScope.() -> Unit>(),
            )
    }
}

/** LazyColumn; the 9th argument (overscrollEffect) belongs to later versions and is always defaulted. */
object b {
    /**
     * The changed argument is ignored. call runs LazyColumn with changed 0, so every argument is
     * compared on recomposition.
     */
    fun a(
        modifier: Modifier?, state: LazyListState?, contentPadding: PaddingValues?, reverseLayout: Boolean,
        verticalArrangement: Arrangement.Vertical?, horizontalAlignment: Alignment.Horizontal?,
        flingBehavior: FlingBehavior?, userScrollEnabled: Boolean, overscrollEffect: Any?,
        content: (B) -> Unit, composer: Composer, changed: Int, default: Int,
    ) = composer.call {
        val d = default
        val reverse = if (d.isDefault(3)) false else reverseLayout
        LazyColumn(
            modifier = if (d.isDefault(0)) Modifier else modifier!!,
            state = if (d.isDefault(1)) rememberLazyListState() else state!!,
            contentPadding = if (d.isDefault(2)) PaddingValues(0.dp) else contentPadding!!,
            reverseLayout = reverse,
            verticalArrangement = if (d.isDefault(4)) (if (!reverse) Arrangement.Top else Arrangement.Bottom) else verticalArrangement!!,
            horizontalAlignment = if (d.isDefault(5)) Alignment.Start else horizontalAlignment!!,
            flingBehavior = if (d.isDefault(6)) ScrollableDefaults.flingBehavior() else flingBehavior!!,
            userScrollEnabled = if (d.isDefault(7)) true else userScrollEnabled,
        ) {
            val scope = this
            // The content gets a new B each time this block runs, and that B hands every
            // LazyListScope call on to the real scope. The public LazyColumn instead passes its
            // own scope object to the content.
            content(object : B, LazyListScope by scope {})
        }
    }
}
