// Stand-in for the product's theme colours (outside this module, root package): form field, hint and secondary text colours.
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.R8ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

val ColorScheme.infoIconTint: Color get() = primary

val ColorScheme.userInputLabelColor: Color get() = primary

fun ColorScheme.highlightedFieldBackground(): Color = tertiaryContainer

val ColorScheme.enabledHint: Color get() = onSurfaceVariant

/** ColorScheme.secondaryTextColor() in compiled form: the colour as its packed Long. */
fun secondaryTextColor(colors: R8ColorScheme, composer: Composer, changed: Int): Long =
    colors.scheme.onSurfaceVariant.value.toLong()
