// Stand-in for the product's theme colours (outside this module, root package): form field colours.
import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

val ColorScheme.infoIconTint: Color get() = primary

val ColorScheme.userInputLabelColor: Color get() = primary

fun ColorScheme.highlightedFieldBackground(): Color = tertiaryContainer
