/*
 * A save kind that carries signing identifiers; layerId and remoteId just return collectionName
 * and globalId.
 */
package no.callelor.feature.formengine.model

data class PreCheckSigningSave(val collectionName: String, val globalId: String, val orderId: String, val orgNum: String, val role: String) : SaveType() {
    val layerId get() = collectionName
    val remoteId get() = globalId
}
