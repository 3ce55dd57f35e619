package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.model.FeatureResult
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.FormEngineTypes

/**
 * Lazy wrapper that flows from [source] through a [MapFeatureEmitter], injecting
 * default values at emit time.
 */
class MapFeatureFlow(
    private val source: Flow<FeatureResult<PbFeatureContainer>>,
    private val types: FormEngineTypes,
) : Flow<FeatureResult<PbFeatureContainer>> {
    /**
     * Cold flow: each collect runs source again through a fresh emitter.
     */
    override suspend fun collect(
        collector: FlowCollector<FeatureResult<PbFeatureContainer>>,
    ) {
        // Defaults are applied per item as they pass, not once up front.
        source.collect(MapFeatureEmitter(collector, types))
    }
}
