/*
 * Form intent carrying the global id, collection name and file name that together locate a
 * persisted map image to delete.
 */
package no.callelor.feature.formengine.model

data class DeletePersistedMapImage(
    val globalId: String,
    val collectionName: String,
    val fileName: String
) : FormIntent()
