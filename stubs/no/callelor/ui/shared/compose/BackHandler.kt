// Stand-in for the product's shared UI (outside this module): system back handling; a desktop host calls BackPress.dispatch().
package no.callelor.ui.shared.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState

/** The back handlers in the composition, newest last. */
object BackPress {
    private val handlers = ArrayList<() -> Unit>()

    /** Runs the newest handler; false when there is none. */
    fun dispatch(): Boolean = handlers.lastOrNull()?.let { it(); true } ?: false

    internal fun add(handler: () -> Unit) = handlers.add(handler)

    internal fun remove(handler: () -> Unit) = handlers.remove(handler)
}

/** Calls [onBack] on a back press while this is in the composition. */
@Composable
fun BackHandler(onBack: () -> Unit) {
    val current = rememberUpdatedState(onBack)
    DisposableEffect(Unit) {
        val handler: () -> Unit = { current.value() }
        BackPress.add(handler)
        onDispose { BackPress.remove(handler) }
    }
}
