package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Exposes an Int flow as a Long flow.
class FlowMapper(private val upstream: Flow<Int>) : Flow<Long> {
    /**
     * Each Int from upstream is forwarded as a Long, in order, with no buffering.
     */
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(IntToLongCollector(collector))
    }
}
