/*
 * Placed by MapFeatureFlow around each collector, it writes the map feature's defaultValues into
 * every success container's values before forwarding; other results pass through unchanged, each
 * value reaching downstream exactly once.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.FormValues
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.FormEngineTypes

/**
 * Wraps a [FlowCollector] and injects default values into every [ModelSuccess]
 * before forwarding. Expects [types] to be a [FormEngineTypes.MapFeature].
 */
class MapFeatureEmitter(
    private val downstream: FlowCollector<FeatureResult<PbFeatureContainer>>,
    private val types: FormEngineTypes,
) : FlowCollector<FeatureResult<PbFeatureContainer>> {
    override suspend fun emit(value: FeatureResult<PbFeatureContainer>) {
        // Because && short-circuits, the MapFeature cast runs only for success values; it also
        // smart-casts types for the loop.
        val toEmit = if (value is ModelSuccess &&
            (types as FormEngineTypes.MapFeature).defaultValues.isNotEmpty()
        ) {
            val container = value.data
            // The defaults are written into a new list rather than the incoming container's list.
            val values = container.values.values.toMutableList()
            for ((name, defaultValue) in types.defaultValues) {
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
