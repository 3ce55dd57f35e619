/*
 * Lets FlowMapper feed Int values into a Long collector by converting each value before forwarding
 * it.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector

/**
 * Widens each Int to Long.
 */
class IntToLongCollector(private val downstream: FlowCollector<Long>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        downstream.emit(value.toLong())
    }
}
