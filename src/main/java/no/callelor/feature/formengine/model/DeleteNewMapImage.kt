/*
 * FormIntent naming a file; value reads fileName on each access, so it follows reassignment of the
 * var.
 */
package no.callelor.feature.formengine.model

data class DeleteNewMapImage(
        var fileName: String
) : FormIntent() {
    val value get() = fileName
}
