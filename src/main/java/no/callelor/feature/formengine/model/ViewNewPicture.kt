/*
 * A form intent that names a new picture by file path and file name.
 */
package no.callelor.feature.formengine.model

data class ViewNewPicture(
    val filePath: String,
    val fileName: String
) : FormIntent()
