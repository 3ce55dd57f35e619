/*
 * Emits Loading and then a ModelSuccess built by MockFormFactory into a feature-result collector.
 * Any failure other than cancellation is logged and emitted afterwards as a FailureResult.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.Logger
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess

class EmitLoadingThenError(private val owner: FormsFeatureDataSource) {

    suspend operator fun invoke(collector: FlowCollector<FeatureResult<PbFeatureContainer>>) {
        collector.emit(Loading)

        try {
            collector.emit(ModelSuccess(MockFormFactory.createMockForm()))
        } catch (e: Exception) {
            // Cancellation is rethrown so the collecting coroutine stops instead of receiving a
            // FailureResult.
            if (e is CancellationException) throw e
            Logger.error(owner.logTag, "Failed to get feature", e)
            collector.emit(FailureResult(e))
        }
    }

}
