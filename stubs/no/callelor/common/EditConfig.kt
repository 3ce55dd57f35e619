// Stand-in for the product's common data model (outside this module): what a feature allows to edit.
package no.callelor.common

data class EditConfig(
    val hideNavigationBar: Boolean = false,
    val allowEdit: Boolean = true,
    val hidePointsEditAction: Boolean = false,
    val isJustSaveEnabled: Boolean = false,
    val justSaveMode: String? = null,
    val canEditGeometry: Boolean = true,
    val canEditAttributes: Boolean = allowEdit,
) {
    val isEditable: Boolean get() = allowEdit
}
