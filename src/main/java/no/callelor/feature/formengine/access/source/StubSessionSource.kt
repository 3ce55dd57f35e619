package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow

/**
 * Every member throws, so callers must not reach this source at runtime.
 */
class StubSessionSource: SessionSource {

    override suspend fun readState(): Any =
        throw IllegalStateException("Not supported")

    override suspend fun readVersion(): Any =
        throw IllegalStateException("Not supported")

    /**
     * Throws on call rather than returning a flow that fails on collection.
     */
    override fun observeValue(valueType: String, key: String): Flow<Boolean> =
        throw IllegalStateException("Not supported")

    override suspend fun readSnapshot(): Any =
        throw IllegalStateException("Not supported")

}
