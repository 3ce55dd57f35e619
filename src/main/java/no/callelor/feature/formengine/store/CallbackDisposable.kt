/*
 * Adapts a plain callback to Compose's DisposableEffectResult, so the callback runs when Compose
 * disposes the effect.
 */
package no.callelor.feature.formengine.store

import androidx.compose.runtime.DisposableEffectResult

/**
 * Cleanup mechanism for callback effects
 */
class CallbackDisposable(private var onDispose: () -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onDispose.invoke()
    }
}
