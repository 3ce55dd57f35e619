/*
 * Rejects every feature lookup.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.Flow
import no.callelor.common.model.FeatureResult
import no.callelor.feature.formengine.flow.PbFeatureContainer

/**
 * Default [FeatureFlowProvider] that throws for any lookup.
 */
class UnsupportedFeatureFlowProvider : FeatureFlowProvider {
    /**
     * error throws IllegalStateException on each call, so no flow is ever returned.
     */
    override fun featureFlow(
        featureId: String,
    ): Flow<FeatureResult<PbFeatureContainer>> =
        error("Only FeltKultur should use this feature!")
}
