@file:OptIn(ExperimentalMaterial3Api::class)

package no.callelor.feature.formengine.choice

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
