package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow

/**
 * Source of session data; return types are left as Any for callers to cast.
 */
interface SessionSource {
    suspend fun readState(): Any
    fun observeValue(valueType: String, key: String): Flow<Boolean>
    suspend fun readSnapshot(): Any
    suspend fun readVersion(): Any

    // The signing steps of a deviation save, as FormEngineRepository names them
    suspend fun startSigning(): Any = readState()
    suspend fun submitSigning(): Any = readSnapshot()
    suspend fun abortSigning(): Any = readVersion()
}
