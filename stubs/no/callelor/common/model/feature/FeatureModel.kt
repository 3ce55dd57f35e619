// Stand-in for the product's text source (outside this module): resolves a resource key to its text.
package no.callelor.common.model.feature

interface FeatureModel {
    suspend fun getString(key: Any): String
    suspend fun fetchText(key: Any): String = getString(key)
    suspend fun describe(key: Any): String = getString(key)
    suspend fun fetch(source: Any): String = getString(source)
}
