package no.callelor.feature.formengine.model

/**
 * View existing picture
 *
 * @property globalId
 * @property collectionName
 * @property fileName
 */
data class ViewExistingPicture(
    val globalId: String,
    val collectionName: String,
    val fileName: String
) : FormIntent()
