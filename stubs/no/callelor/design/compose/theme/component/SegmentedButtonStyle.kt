// Stand-in for the product's design system (outside this module): segmented button colours, called in compiled form.
package no.callelor.design.compose.theme.component

import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

object SegmentedButtonStyle {
    /** Compose stability flag that compiled callers pass on. */
    val stable: Int = 0

    /** SegmentedButtonStyle.colors() in compiled form: the theme's segmented button colours. */
    fun colors(composer: Composer, changed: Int): SegmentedButtonColors = composer.call { SegmentedButtonDefaults.colors() }
}

@Suppress("UNCHECKED_CAST")
private fun <R> Composer.call(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)
