/*
 * Holds the latest feature-save state in a StateFlow that starts as Loading and exposes it
 * read-only through stateView. emitLoading and emitFeature each replace the current value.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import no.callelor.common.FeatureToSave
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess

class FeatureStateStore {

    private val state =
        MutableStateFlow<FeatureResult<MapFeatureToSave>>(value = Loading)

    val stateView: StateFlow<FeatureResult<MapFeatureToSave>> = state

    suspend fun emitLoading() {
        state.emit(Loading)
    }


    /**
     * StateFlow drops a value equal to the current one, so repeating identical input notifies no
     * collector.
     */
    suspend fun emitFeature(featureToSave: FeatureToSave, formValid: Boolean) {
        state.emit(ModelSuccess(MapFeatureToSave(featureToSave, formValid)))
    }
}
