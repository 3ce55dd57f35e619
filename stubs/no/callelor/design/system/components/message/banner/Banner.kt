// Stand-in for the product's design system (outside this module): a message banner, called in compiled form.
package no.callelor.design.system.components.message.banner

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

enum class BannerType { Info, Error }

data class BannerData(val text: String?, val type: BannerType = BannerType.Info)

/**
 * Banner(modifier, data, dismissible = false, onDismiss = null) in compiled form: composer,
 * changed and the $default mask follow the arguments. An error banner uses the error container
 * colours; a dismissible banner with a handler gets a Close button.
 */
fun Banner(
    modifier: Modifier,
    data: BannerData,
    dismissible: Boolean,
    onDismiss: (() -> Unit)?,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    val m = if (default and 1 != 0) Modifier else modifier
    val canDismiss = default and 4 == 0 && dismissible
    val dismiss = if (default and 8 != 0) null else onDismiss
    composer.call {
        val colors = MaterialTheme.colorScheme
        val error = data.type == BannerType.Error
        Surface(
            modifier = m,
            color = if (error) colors.errorContainer else colors.secondaryContainer,
            contentColor = if (error) colors.onErrorContainer else colors.onSecondaryContainer,
            shape = MaterialTheme.shapes.small,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(data.text.orEmpty(), Modifier.weight(1f).padding(12.dp))
                if (canDismiss && dismiss != null) {
                    TextButton(onClick = dismiss) { Text("Close") }
                }
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun Composer.call(content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(this, 0)
