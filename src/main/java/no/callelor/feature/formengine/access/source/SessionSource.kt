/*
 * Contract for starting, submitting and aborting a signing step with untyped results, and
 * observing boolean values by type and key.
 */
package no.callelor.feature.formengine.access.source

import kotlinx.coroutines.flow.Flow

interface SessionSource {
    suspend fun startSigning(): Any
    fun observeValue(valueType: String, key: String): Flow<Boolean>
    suspend fun submitSigning(): Any
    suspend fun abortSigning(): Any
}
