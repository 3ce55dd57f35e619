package no.callelor.feature.formengine.model

/**
 * Starts the image capture of the given parent
 *
 * @property collectionName
 * @property parentFeatureId
 */
data class TakePicture(val collectionName: String, val parentFeatureId: String) : FormIntent() {
}

/**
 * Keeps the temp file name apart from the path of the picture.
 */
data class CaptureImage(val filePath: String, val tempFileName: String, val collectionName: String, val parentFeatureId: String) : PictureAction()
