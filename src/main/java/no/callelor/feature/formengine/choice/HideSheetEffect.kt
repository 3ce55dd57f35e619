package no.callelor.feature.formengine.choice

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("NOTHING_TO_INLINE")
private suspend inline fun HideSheetEffect(
    modalBottomSheetState: SheetState,
    sheetStringInputId: MutableState<String?>,
) {
    // The id is cleared only after hide() returns, so the sheet content stays filled while it
    // slides away.
    modalBottomSheetState.hide()
    sheetStringInputId.value = null
}
