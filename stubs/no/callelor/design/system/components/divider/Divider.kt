// Stand-in for the product's design system (outside this module): a divider line, called in compiled form.
package no.callelor.design.system.components.divider

import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Divider(modifier = Modifier, thickness = DividerDefaults.Thickness, vertical = false), in the
 * form compiled callers use: a Dp passed as Float, then the composer, changed and $default masks.
 */
fun Divider(modifier: Modifier?, thickness: Float, vertical: Boolean, composer: Composer, changed: Int, default: Int) {
    val m = if (default and 1 != 0) Modifier else modifier ?: Modifier
    val t = if (default and 2 != 0) DividerDefaults.Thickness else thickness.dp
    val v = default and 4 == 0 && vertical
    composer.call { if (v) VerticalDivider(m, t) else HorizontalDivider(m, t) }
}

@Suppress("UNCHECKED_CAST")
private fun Composer.call(content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(this, 0)
