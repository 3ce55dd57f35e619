/*
 * Renders a titled list of attachment rows, where each row can be tapped, each row may show an
 * info button, and an optional action button sits below. Every user action goes through the single
 * onSelect callback as a FormIntent taken straight from the model. The composable keeps no state
 * of its own, so the caller decides what each intent does and rebuilds Attachments to change the
 * list.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import no.callelor.core.ui.compose.components.divider.KDivider
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.FormIntent

@Composable
fun SelectionGroup(attachments: Attachments, onSelect: (FormIntent) -> Unit) {
    // Vertical padding sits on the whole group, while the title and rows each add their own 16dp
    // horizontal inset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
    ) {
        // Choice label
        Text(
            text = attachments.title,
            modifier = Modifier
                .padding(bottom = 4.dp)
                .padding(horizontal = 16.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )

        // Choices
        attachments.items.forEachIndexed { index, attachment ->
            Box(
                modifier = Modifier
                    .clickable { onSelect(attachment.intent) }
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp)
            ) {
                // The label is limited to one line, and its end padding keeps it clear of the
                // trailing info button: 88dp when that button is shown, 24dp otherwise.
                Text(
                    attachment.label,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .padding(
                            end = if (attachment.secondaryIntent != null) 88.dp else 24.dp,
                        ),
                    maxLines = 1,
                )

                // The info button sits inside the clickable row, and its tap sends secondaryIntent
                // instead of the row's own intent.
                if (attachment.secondaryIntent != null) {
                    TextButton(
                        onClick = { onSelect(attachment.secondaryIntent) },
                        modifier = Modifier.align(Alignment.CenterEnd),
                        contentPadding = PaddingValues(horizontal = 4.dp, vertical = 4.dp),
                    ) {
                        Icon(Icons.Outlined.Info, contentDescription = null)
                    }
                }
            }

            // Dividers go only between rows, so three items get two dividers (after index 0 and
            // 1), and an empty list draws no rows and no dividers.
            if (index != attachments.items.size - 1) {
                KDivider()
            }
        }

        // Extra
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The Box is emitted even without an extra, and the button's enabled flag comes from
            // the model.
            if (attachments.extra != null) {
                Button(
                    onClick = { onSelect(attachments.extra.intent) },
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    enabled = attachments.extra.enabled,
                ) {
                    Text(attachments.extra.label)
                }
            }
        }
    }
}
