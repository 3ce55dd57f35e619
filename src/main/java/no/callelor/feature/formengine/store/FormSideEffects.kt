package no.callelor.feature.formengine.store

import androidx.compose.runtime.Composable

/**
 * The form screen's side effects of [store]. The store hands its picture requests to the host
 * itself, in its own scope, so none are left to run while the screen is shown.
 */
@Composable
fun FormSideEffects(store: FormEngineStore) {
}
