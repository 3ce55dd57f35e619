package no.callelor.feature.formengine.choice

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
@Suppress("NOTHING_TO_INLINE")
private suspend inline fun ShowSheetEffect(
    modalBottomSheetState: SheetState,
) {
    // Suspends until the sheet's show animation ends or is cancelled.
    modalBottomSheetState.show()
}

/**
 * The effect as a block to launch, in the form compiled callers build it: the sheet state, then
 * an unused continuation slot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@JvmName("showSheetEffectBlock")
fun ShowSheetEffect(
    modalBottomSheetState: SheetState,
    completion: Continuation<*>?,
): suspend CoroutineScope.() -> Unit = { ShowSheetEffect(modalBottomSheetState) }
