package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.model.FeatureResult
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.FormEngineTypes

/**
 * Lazy wrapper that flows from [source] through a [FeatureEmitter], injecting
 * the feature's `returnValues` at emit time.
 */
class FeatureFlow(
    private val source: Flow<FeatureResult<PbFeatureContainer>>,
    private val types: FormEngineTypes,
) : Flow<FeatureResult<PbFeatureContainer>> {
    /**
     * Cold flow: nothing is read from source until collect is called, and each collection gets its
     * own emitter and runs source again.
     */
    override suspend fun collect(
        collector: FlowCollector<FeatureResult<PbFeatureContainer>>,
    ) {
        // Values are rewritten per item as they pass, so the source containers are left as they
        // are.
        source.collect(FeatureEmitter(collector, types))
    }
}
