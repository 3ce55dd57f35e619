package no.callelor.feature.formengine.choice

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("NOTHING_TO_INLINE")
private suspend inline fun ShowSheetEffect(
    modalBottomSheetState: SheetState,
) {
    // Suspends until the sheet's show animation ends or is cancelled.
    modalBottomSheetState.show()
}
