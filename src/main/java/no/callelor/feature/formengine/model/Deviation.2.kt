package no.callelor.feature.formengine.model

/**
 * A null globalId is allowed, so it may be absent; a null signWithRole means no signing role.
 */
data class Deviation(val globalId: String?, val orderId: String, val orgNum: String, val collectionName: String, val signWithRole: SignMode?, val isHarvester: Boolean, val isEditingSignedFeature: Boolean): SaveType()
