/*
 * Placeholder SessionSource in which every method throws IllegalStateException. observeValue
 * throws when it is called, before any flow exists, so flow operators such as catch never see that
 * error.
 */
package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow

class StubSessionSource: SessionSource {

    override suspend fun startSigning(): Any =
        throw IllegalStateException("Not supported")

    override suspend fun abortSigning(): Any =
        throw IllegalStateException("Not supported")

    override fun observeValue(valueType: String, key: String): Flow<Boolean> =
        throw IllegalStateException("Not supported")

    override suspend fun submitSigning(): Any =
        throw IllegalStateException("Not supported")

}
