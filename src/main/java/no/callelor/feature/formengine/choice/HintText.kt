/*
 * Shows a field's hint, or a required-suffix string when the hint is null or blank, drawing that
 * fallback at half opacity and choosing the colour from whether the field is enabled.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.jetbrains.compose.resources.stringResource
import resources.Res
import resources.required_suffix
import enabledHint

@Composable
fun HintText(
    modifier: Modifier,
    hint: String?,
    enabled: Boolean
) {
    // A blank hint counts as absent, so whitespace-only text shows the fallback.
    val text = hint?.ifBlank { null }

    val color =
        if (enabled) MaterialTheme.colorScheme.enabledHint
        else MaterialTheme.colorScheme.outlineVariant

    Text(
        text = text ?: stringResource(Res.string.required_suffix),
        color = color.copy(
            alpha = if (text != null) 1.0f else 0.5f
        ),
        modifier = modifier
    )
}
