package no.callelor.feature.formengine.model

/**
 * A null globalId is allowed here, so it may be absent.
 */
data class FeatureSave(val collectionName: String, val globalId: String?) : SaveType() {
    val layerId get() = collectionName
    val remoteId get() = globalId
}
