// Stand-in for the product's design system (outside this module): dimensions and theme colours.
package no.callelor.design.system.compose.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object Dimens {
    val borderWidth = 1.dp
    val cornerRadius = 4.dp
}

val ColorScheme.placeholderText: Color get() = onSurfaceVariant
