package no.callelor.feature.formengine.choice

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

/**
 * Placeholder component — renders the default bottom sheet drag handle.
 */
internal object PlaceholderContent {

    /**
     * Shows only the standard drag handle and adds no other content.
     */
    val spacerContent: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
