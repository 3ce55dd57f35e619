/*
 * Contract for a suspending source of one yes/no flag, read on demand.
 */
package no.callelor.feature.formengine.access.source

interface FlagProvider {
    suspend fun getFlag(): Boolean
}
