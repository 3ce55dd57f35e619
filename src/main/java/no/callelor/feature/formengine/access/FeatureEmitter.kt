/*
 * Placed by FeatureFlow around each collector, it writes the feature's returnValues into every
 * success container's values before forwarding; other results pass straight through, and each
 * value reaches downstream exactly once.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.FormValues
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.FormEngineTypes

/**
 * Wraps a [FlowCollector] and injects the feature's `returnValues` into every
 * [ModelSuccess] before forwarding. Expects [types] to be a [FormEngineTypes.Feature].
 */
class FeatureEmitter(
    private val downstream: FlowCollector<FeatureResult<PbFeatureContainer>>,
    private val types: FormEngineTypes,
) : FlowCollector<FeatureResult<PbFeatureContainer>> {
    override suspend fun emit(value: FeatureResult<PbFeatureContainer>) {
        // The cast is reached only for ModelSuccess values, because && short-circuits, so failure
        // results never need types to be a Feature; it also smart-casts types for the loop below.
        val toEmit = if (
            value is ModelSuccess &&
            (types as FormEngineTypes.Feature).returnValues.isNotEmpty()
        ) {
            val container = value.data
            // The edits go into a new list, so the incoming container's list is left as it was.
            val values = container.values.values.toMutableList()
            for ((name, defaultValue) in types.returnValues) {
                val field = FormValues.getField(container.schema, name)
                FormValues.putTypedValue(values, field, defaultValue)
            }
            ModelSuccess(container.copy(values = container.values.copy(values)))
        } else {
            value
        }
        downstream.emit(toEmit)
    }
}
