package no.callelor.feature.formengine.store

import androidx.compose.runtime.Composable
import no.callelor.feature.formengine.model.SubHeader

/** An item the form does not draw. */
typealias PlaceholderItem = SubHeader

/**
 * Fallback Composable that displays nothing for the given item.
 */
@Composable
fun renderPlaceholder(item: PlaceholderItem) {
    // Intentionally empty — displays nothing.
}
