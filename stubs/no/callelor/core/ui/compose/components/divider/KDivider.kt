// Stand-in for the product's UI kit (outside this module): a divider line.
package no.callelor.core.ui.compose.components.divider

import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun KDivider(modifier: Modifier = Modifier) {
    HorizontalDivider(modifier)
}
