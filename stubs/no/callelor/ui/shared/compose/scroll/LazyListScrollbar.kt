// Stand-in for the product's shared UI (outside this module): a scrollbar for a lazy list.
package no.callelor.ui.shared.compose.scroll

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun LazyListScrollbar(modifier: Modifier, state: LazyListState) {
    VerticalScrollbar(rememberScrollbarAdapter(state), modifier.fillMaxHeight())
}
