/*
 * Starts a forest fire job through the use case and forwards each outcome it produces into the
 * caller's collector.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import no.callelor.common.model.Outcome
import no.callelor.feature.formengine.access.usecase.StartFireUseCase
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.FormEngineTypes

class FormFireFlow(
    private val startFireUseCase: StartFireUseCase,
    private val formEngineType: FormEngineTypes,
) {
    // The received value itself is not passed on
    suspend fun dispatch(
        collector: FlowCollector<Outcome<PbFeatureContainer>>,
        value: String,
    ) {
        // Dispatch requires the form type to be ForestFire; any other type makes this cast throw
        // ClassCastException.
        val forestFire = formEngineType as FormEngineTypes.ForestFire
        // emitAll suspends until the use case's flow completes.
        collector.emitAll(startFireUseCase(forestFire.orderId, forestFire.orgNum))
    }
}
