/*
 * Form intent bundling save type, form rows, feature container, validity flag and an optional
 * confirmation, which is also handed to FormIntent.
 */
package no.callelor.feature.formengine.model

import no.callelor.feature.formengine.flow.PbFeatureContainer

data class Save(val saveType: SaveType, val fieldItems: List<FormItem>, val pbFeatureContainer: PbFeatureContainer, val formValid: Boolean, val confirmSave: ConfirmIntent? = null): FormIntent(confirmation = confirmSave) {
    /**
     * type, definition and rows are read-only aliases that return the constructor properties
     * unchanged.
     */
    val type get() = saveType
    val definition get() = pbFeatureContainer
    val rows get() = fieldItems
}
