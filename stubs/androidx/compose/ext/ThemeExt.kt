// Stand-in for the R8 names of Material 3 ColorScheme and Typography getters, handing on to Compose 1.7.3.
package androidx.compose.ext

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

// ColorScheme getters in declaration order: primary a, onPrimary b, … secondaryContainer h, …
// onSurface q, surfaceVariant r, onSurfaceVariant s, … outline A, outlineVariant B.

val ColorScheme.h: Color get() = secondaryContainer
fun ColorScheme.h(): Color = secondaryContainer
val ColorScheme.q: Color get() = onSurface
fun ColorScheme.q(): Color = onSurface
val ColorScheme.s: Color get() = onSurfaceVariant

// Typography getters in declaration order: displayLarge a, … titleMedium h, … labelLarge m, labelMedium n.

val Typography.m: TextStyle get() = labelLarge
fun Typography.m(): TextStyle = labelLarge
fun Typography.h(): TextStyle = titleMedium
fun Typography.n(): TextStyle = labelMedium
