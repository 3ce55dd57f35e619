/*
 * Models a boolean-item form input like BooleanDateInput, plus a multipleChoiceSeparator flag. Its
 * value is the pbValue of the first selected item, which drives FormInput's empty and required
 * checks.
 */
package no.callelor.feature.formengine.model

/**
 * Like BooleanDateInput but with multipleChoiceSeparator.
 */
data class BooleanInput(
    override val id: Int,
    override val name: String,
    override val alias: String,
    val multipleChoiceSeparator: Boolean,
    override val required: Boolean,
    override val visibleToUser: Boolean,
    override val inputByUser: Boolean,
    val booleanItems: List<BooleanItem>,
    override val editState: FieldState,
    override val highlight: Boolean,
    override val validation: ValidationResult = AllGood,
    override val notes: String?
) : FormInput(id, name, alias, required, visibleToUser, inputByUser, editState, highlight, validation, notes) {
    /**
     * Forwards its arguments by position, in order, to the primary constructor and fixes
     * validation to AllGood.
     */
    constructor(id: Int, propertyName: String, uniqueTag: String, isRequired: Boolean, isDisabled: Boolean, isHiddenInForm: Boolean,
                showPropertyMandatory: Boolean, selectOptions: List<BooleanItem>, accessMode: FieldState, propertyAutoCalculated: Boolean, notes: String?) :
        this(id, propertyName, uniqueTag, isRequired, isDisabled, isHiddenInForm, showPropertyMandatory, selectOptions, accessMode,
            propertyAutoCalculated, AllGood, notes)

    // TODO: can inherit this?
    val isVisibleToUser get() = visibleToUser
    val currentEditState get() = editState
    /**
     * Only the first selected item counts, so later selections are ignored. With no selected item
     * the value is null and the input counts as empty.
     */
    val firstCheckedValue: Long?
        get() = booleanItems.firstOrNull { it.selected }?.pbValue

    override val value get() = firstCheckedValue
}
