// Stand-in for the product's form UI kit (outside this module): an info message shown in a popover.
package no.callelor.core.ui.common.form.popover

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

data class InfoMessage(val title: String, val text: String)

/**
 * Shows [content], and over it the message held by [state] while it is set; closing the popover
 * clears [state].
 */
@Composable
fun InfoMessagePopover(state: MutableState<InfoMessage?>, content: @Composable () -> Unit) {
    content()
    val message = state.value ?: return
    AlertDialog(
        onDismissRequest = { state.value = null },
        confirmButton = { TextButton(onClick = { state.value = null }) { Text("OK") } },
        title = if (message.title.isNotBlank()) {
            { Text(message.title) }
        } else null,
        text = { Text(message.text) },
    )
}
