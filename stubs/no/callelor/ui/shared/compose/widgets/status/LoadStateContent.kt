// Stand-in for the product's shared UI (outside this module): content by load state, and a status message.
package no.callelor.ui.shared.compose.widgets.status

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import no.callelor.common.model.FailureResult
import no.callelor.common.model.LoadState
import no.callelor.common.model.LoadUnavailable
import no.callelor.common.model.Loaded
import no.callelor.common.model.Loading

/** Shows [content] once [state] is loaded; a spinner while loading; the message on failure. */
@Composable
fun <T> LoadStateContent(state: LoadState<T>, content: @Composable () -> Unit) {
    when (state) {
        is Loaded -> content()
        is Loading -> StatusBox { CircularProgressIndicator() }
        is FailureResult -> StatusBox {
            StatusMessage(state.message ?: state.error?.message.orEmpty(), PaddingValues(16.dp))
        }
        is LoadUnavailable -> StatusBox { StatusMessage(state.message.orEmpty(), PaddingValues(16.dp)) }
    }
}

@Composable
fun StatusMessage(message: String, contentPadding: PaddingValues = PaddingValues(0.dp)) {
    Text(
        message,
        Modifier.padding(contentPadding),
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun StatusBox(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxWidth().height(96.dp), contentAlignment = Alignment.Center) { content() }
}
