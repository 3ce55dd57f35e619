// Stand-in for the product's UI kit (outside this module): default colours of form controls.
package no.callelor.core.ui.compose.theme

import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable

object FormControlDefaults {
    val segmentedButtonColors: SegmentedButtonColors
        @Composable get() = SegmentedButtonDefaults.colors()
}
