package no.callelor.feature.formengine.model

/**
 * Starts the image capture of the given parent
 *
 * @property collectionName
 * @property parentFeatureId
 */
data class TakePicture(val collectionName: String, val parentFeatureId: String) : FormIntent()
