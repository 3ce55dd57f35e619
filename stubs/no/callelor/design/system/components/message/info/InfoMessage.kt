// Stand-in for the product's design system (outside this module): an info message, called in compiled form.
package no.callelor.design.system.components.message.info

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** InfoMessage(text, modifier = Modifier) in compiled form: composer, changed, $default mask. */
fun InfoMessage(text: String?, modifier: Modifier, composer: Composer, changed: Int, default: Int) {
    val m = if (default and 2 != 0) Modifier else modifier
    composer.call {
        Surface(
            modifier = m.fillMaxWidth(),
            color = MaterialTheme.colorScheme.surfaceVariant,
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            shape = MaterialTheme.shapes.small,
        ) {
            Text(text.orEmpty(), Modifier.padding(12.dp), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun Composer.call(content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(this, 0)
