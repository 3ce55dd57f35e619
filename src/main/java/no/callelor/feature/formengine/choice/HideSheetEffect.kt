package no.callelor.feature.formengine.choice

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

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

/**
 * The effect as a block to launch, in the form compiled callers build it: the sheet state and the
 * holder, then an unused continuation slot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@JvmName("hideSheetEffectBlock")
fun HideSheetEffect(
    modalBottomSheetState: SheetState,
    sheetStringInputId: MutableState<String?>,
    completion: Continuation<*>?,
): suspend CoroutineScope.() -> Unit = { HideSheetEffect(modalBottomSheetState, sheetStringInputId) }
