@file:OptIn(ExperimentalMaterial3Api::class)

package no.callelor.feature.formengine.choice

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable

/**
 * The choice sheet's drag handle: the default bottom sheet drag handle.
 */
internal object SheetDragHandle {

    /**
     * Shows only the standard drag handle and adds no other content.
     */
    val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
