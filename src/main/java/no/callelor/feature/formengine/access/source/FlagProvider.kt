package no.callelor.feature.formengine.access.source

/**
 * Supplies a single boolean flag, read asynchronously.
 */
interface FlagProvider {
    suspend fun getFlag(): Boolean

    // FormEngineRepository's name for the acceptance of a pre-check signing
    suspend fun accept(): Boolean = getFlag()
}
