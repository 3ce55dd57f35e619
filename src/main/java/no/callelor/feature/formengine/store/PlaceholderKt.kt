package no.callelor.feature.formengine.store

import androidx.compose.runtime.Composable

/**
 * Fallback Composable that displays nothing for the given item.
 */
@Composable
fun renderPlaceholder(item: PlaceholderItem) {
    // Intentionally empty — displays nothing.
}
