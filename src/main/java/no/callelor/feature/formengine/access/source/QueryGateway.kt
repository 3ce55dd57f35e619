/*
 * Contract for key search, an untyped result stream and clearing gateway state.
 */
package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow

interface QueryGateway {
    fun observeResult(): Flow<*>
    suspend fun clearState()
    fun searchByKey(key: String): Flow<String>
}
