/*
 * Draws a SubHeader as a semibold title, an optional smaller subtitle in the tertiary text color,
 * and a thin gap below them, using AppSpacing insets for both texts.
 */
package no.callelor.feature.formengine.store

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import no.callelor.core.designsystem.compose.theme.AppSpacing
import no.callelor.core.designsystem.compose.theme.textTertiary
import no.callelor.feature.formengine.model.SubHeader

/**
 * Emits its texts and spacer straight into the caller's layout with no wrapping Column, so the
 * parent layout decides how they stack.
 */
@Composable
fun renderSectionHeader(header: SubHeader) {
    // isNotBlank treats a subtitle of only whitespace as absent, so no empty second line is drawn.
    val hasSubtitle = header.headerSubTitle.isNotBlank()
    Text(
        text = header.headerTitle,
        style = MaterialTheme.typography.titleMedium,
        color = MaterialTheme.colorScheme.onSurface,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .padding(
                start = AppSpacing.md,
                end = AppSpacing.md,
                top = AppSpacing.sm,
                bottom = 0.dp
            )
    )
    if (hasSubtitle) {
        Text(
            text = header.headerSubTitle,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.textTertiary,
            modifier = Modifier
                .padding(
                    start = AppSpacing.md,
                    end = AppSpacing.md,
                    top = 2.dp,
                    bottom = 0.dp
                )
        )
    }
    // Ends the header with a gap of AppSpacing.borderThin height before whatever the parent places
    // next.
    Spacer(modifier = Modifier.height(AppSpacing.borderThin))
}
