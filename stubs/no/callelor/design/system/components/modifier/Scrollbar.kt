// Stand-in for the product's design system (outside this module): a list scrollbar modifier, called in compiled form.
package no.callelor.design.system.components.modifier

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Modifier.scrollbar(state, width = 4.dp) in compiled form (receiver first, then composer,
 * changed and the $default mask): draws a thumb at the end edge showing which part of the list
 * is visible.
 */
fun scrollbar(modifier: Modifier, state: LazyListState, width: Dp?, composer: Composer, changed: Int, default: Int): Modifier {
    val thumbWidth = if (default and 2 != 0) 4.dp else width ?: 4.dp
    val color = composer.call { MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f) }
    return modifier.drawWithContent {
        drawContent()
        val info = state.layoutInfo
        val total = info.totalItemsCount
        val visible = info.visibleItemsInfo.size
        if (total == 0 || visible >= total) return@drawWithContent
        val w = thumbWidth.toPx()
        val thumbHeight = size.height * visible / total
        val top = size.height * state.firstVisibleItemIndex / total
        drawRect(color, Offset(size.width - w, top), Size(w, thumbHeight))
    }
}

@Suppress("UNCHECKED_CAST")
private fun <R> Composer.call(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)
