package no.callelor.feature.formengine.model

/**
 * Keyed only by order and organisation, with no feature or collection.
 */
data class ForestFire(val orderId: String, val orgNum: String) : SaveType()
