/*
 * FlagProvider whose flag is always false, with no source behind it.
 */
package no.callelor.feature.formengine.access.source

class FalseFlagProvider : FlagProvider {
    override suspend fun getFlag(): Boolean {
        return false
    }
}
