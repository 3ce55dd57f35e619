package no.callelor.feature.formengine.flow

/**
 * A map-section image the server holds for a feature.
 */
data class MapImage(val id: String, val fileUrl: String, val fileName: String)
