package no.callelor.feature.formengine.model

/**
 * Starts the image capture for the map section in the form
 *
 * @property orgNum
 * @property orderId
 */
data class TakeMapSectionImage(val orgNum: String, val orderId: String) : FormIntent()
