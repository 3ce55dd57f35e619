/*
 * Holds a save request's identifiers and signing flags as a SaveType, and exposes four fields
 * under other names.
 */
package no.callelor.feature.formengine.model

data class DeviationSave(val collectionName: String, val orderId: String, val orgNum: String, val globalId: String?, val signWithRole: SignMode?, val isHarvester: Boolean, val isEditingSignedFeature: Boolean): SaveType() {
    /**
     * These aliases read the constructor values on each access and store nothing of their own.
     */
    val signature get() = signWithRole
    val remoteId get() = globalId
    val layerId get() = collectionName
    val title get() = orgNum
}
