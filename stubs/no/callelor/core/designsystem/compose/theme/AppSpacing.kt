// Stand-in for the product's design system (outside this module): spacing and theme colours.
package no.callelor.core.designsystem.compose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object AppSpacing {
    val sm = 8.dp
    val md = 16.dp
    val borderThin = 1.dp
}

val ColorScheme.textTertiary: Color get() = outline
