package no.callelor.feature.formengine.model

/**
 * Unlike Deviation, globalId is non-null, so pre-checking needs an existing feature.
 */
data class PreCheckSigning(val globalId: String, val collectionName: String, val orgNum: String, val orderId: String, val role: String) : SaveType()
