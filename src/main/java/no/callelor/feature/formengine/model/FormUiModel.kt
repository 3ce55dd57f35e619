/*
 * Holds one form screen's state: its toolbar, its fields, two optional save buttons, a validity
 * flag and two optional messages.
 */
package no.callelor.feature.formengine.model

data class FormUiModel(
    val toolbar: Toolbar,
    val fieldItems: List<FormField>,
    val saveAndValidateButton: SaveAndValidateButton?,
    val justSaveButton: JustSaveButton?,
    val formValid: Boolean,
    val formFilledTopMessage: String?,
    val formFeatureDisableInfoMessage: String?
) {
    val header get() = toolbar
    /**
     * These getters only give other names to the fields; items and rows both return fieldItems.
     */
    val items get() = fieldItems
    val rows get() = fieldItems
    val errorMessage get() = formFilledTopMessage
    val topMessage get() = formFeatureDisableInfoMessage
    val saveAction get() = saveAndValidateButton
}
