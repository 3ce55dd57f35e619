package no.callelor.feature.formengine.choice

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/** Colour of a number field's placeholder. */
fun ColorScheme.placeholderColor(): Color = onSurfaceVariant
