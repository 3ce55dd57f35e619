package no.callelor.feature.formengine.store

import androidx.compose.runtime.Composable
import no.callelor.feature.formengine.model.HiddenItem

/** An item the form does not draw. */
typealias PlaceholderItem = HiddenItem

/**
 * Fallback Composable that displays nothing for the given item.
 */
@Composable
fun renderPlaceholder(item: PlaceholderItem) {
    // Intentionally empty — displays nothing.
}
