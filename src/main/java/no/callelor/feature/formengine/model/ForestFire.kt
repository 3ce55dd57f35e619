package no.callelor.feature.formengine.model

/**
 * Keyed only by order and organisation, with no feature or collection.
 */
data class ForestFireSave(val orderId: String, val orgNum: String) : SaveType()
