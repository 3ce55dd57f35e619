// Stand-in for the product's UI kit (outside this module): theme colours of components.
package no.callelor.core.ui.theme.colors

import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable

object AppTheme {
    @Composable
    fun segmentedButtonColors(): SegmentedButtonColors = SegmentedButtonDefaults.colors()
}
