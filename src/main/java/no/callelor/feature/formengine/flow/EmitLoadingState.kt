/*
 * Pushes the single Loading marker into a collector of feature results and emits nothing else.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading

class EmitLoadingState {

    suspend operator fun invoke(collector: FlowCollector<FeatureResult<PbFeatureContainer>>) {
        collector.emit(Loading)
    }

}
