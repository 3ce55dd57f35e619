/*
 * A form intent that identifies a map image by global id, collection and file name, held in
 * mutable properties.
 */
package no.callelor.feature.formengine.model

data class ViewPersistedMapImage(
    var globalId: String,
    var collectionName: String,
    var fileName: String
) : FormIntent()
