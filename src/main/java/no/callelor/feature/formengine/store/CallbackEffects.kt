package no.callelor.feature.formengine.store

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

object CallbackEffects {
    /**
     * Composition local that supplies a factory for the callback run on dispose
     */
    val callbackLocal: ProvidableCompositionLocal<() -> () -> Unit> =
        staticCompositionLocalOf<() -> () -> Unit> { ::createNoOp }

    /**
     * Takes a callback from [callbackLocal] when entering the composition and runs it when leaving
     */
    @Composable
    @JvmStatic
    fun CallbackEffect() {
        val callbackFactory = callbackLocal.current
        // Keyed on the factory, so providing a different factory disposes the old effect and
        // builds a new callback.
        DisposableEffect(callbackFactory) {
            // The factory runs once per effect start, not on every recomposition.
            val callback = callbackFactory.invoke()
            CallbackDisposable(callback)
        }
    }

    /**
     * Returns the empty callback
     */
    private fun createNoOp(): () -> Unit {
        // Default when no factory is provided, so disposing does nothing.
        return ::noOp
    }

    /**
     * Empty callback function
     */
    private fun noOp() {
    }
}

/** [CallbackEffects.callbackLocal]: the host's onSave factory, whose callback runs when a popup leaves. */
val LocalOnSave: ProvidableCompositionLocal<() -> () -> Unit> get() = CallbackEffects.callbackLocal
