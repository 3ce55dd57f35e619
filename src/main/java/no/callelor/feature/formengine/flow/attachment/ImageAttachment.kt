package no.callelor.feature.formengine.flow.attachment

/**
 * A camera image taken in the form and not yet uploaded.
 */
data class ImageAttachment(val id: String, val filePath: String)

/**
 * A map-section image made in the form and not yet uploaded.
 */
data class MapImageAttachment(val id: String, val filePath: String)
