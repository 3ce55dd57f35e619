package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Widens each Int to Long; the type parameter T is not used.
 */
class IntToLongCollector<T>(private val downstream: FlowCollector<Long>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        downstream.emit(value.toLong())
    }
}
