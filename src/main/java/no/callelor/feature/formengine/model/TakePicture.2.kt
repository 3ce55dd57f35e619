package no.callelor.feature.formengine.model

/**
 * Keeps the temp file name apart from the path of the picture.
 */
data class TakePicture(val filePath: String, val tempFileName: String, val collectionName: String, val parentFeatureId: String) : PictureAction()
