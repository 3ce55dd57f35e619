package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.Flow
import no.callelor.common.model.FeatureResult
import no.callelor.feature.formengine.flow.PbFeatureContainer

/**
 * Provides a [Flow] for a given feature identifier.
 *
 * [UnsupportedFeatureFlowProvider] is the implementation that rejects every lookup.
 */
interface FeatureFlowProvider {
    /**
     * Implementations may throw instead of returning a flow.
     */
    fun featureFlow(featureId: String): Flow<FeatureResult<PbFeatureContainer>>
}
