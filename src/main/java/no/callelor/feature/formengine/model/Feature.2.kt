package no.callelor.feature.formengine.model

/**
 * A null globalId is allowed here, so it may be absent.
 */
data class Feature(val globalId: String?, val collectionName: String) : SaveType()
