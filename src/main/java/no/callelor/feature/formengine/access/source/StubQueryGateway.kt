/*
 * Placeholder QueryGateway. searchByKey and clearState throw IllegalStateException as soon as they
 * are called. observeResult instead returns a one-item flow holding a FailureResult, so collectors
 * receive the failure as data.
 */
package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import no.callelor.common.model.FailureResult

class StubQueryGateway : QueryGateway {

    override fun searchByKey(key: String): Flow<String> =
        throw IllegalStateException("Not supported")

    override fun observeResult(): Flow<*> =
        flowOf(FailureResult(IllegalStateException("Not supported")))

    override suspend fun clearState() =
        throw IllegalStateException("Not supported")

}
