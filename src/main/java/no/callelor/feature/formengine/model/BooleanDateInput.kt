/*
 * Models a form input backed by a list of boolean items. Its value is the pbValue of the first
 * selected item, and FormInput builds hasValue and validationStatus on that value.
 */
package no.callelor.feature.formengine.model

/**
 * The editState passed here is FormInput's editState.
 */
data class BooleanDateInput(
    override val id: Int,
    override val name: String,
    override val alias: String,
    override val required: Boolean,
    override val visibleToUser: Boolean,
    override val inputByUser: Boolean,
    val booleanItems: List<BooleanItem>,
    override val editState: FieldState,
    override val highlight: Boolean,
    override val validation: ValidationResult = AllGood,
    override val notes: String?
    // TODO: option to make the 'Uncheck all' button
) : FormInput(id, name, alias, required, visibleToUser, inputByUser, editState, highlight, validation, notes) {
    /**
     * Forwards its arguments by position, in the order listed, to the primary constructor and
     * fixes validation to AllGood.
     */
    constructor(id: Int, propertyName: String, uniqueTag: String, isDisabled: Boolean, isHiddenInForm: Boolean,
                showPropertyMandatory: Boolean, selectOptions: List<BooleanItem>, accessMode: FieldState, propertyAutoCalculated: Boolean, notes: String?) :
        this(id, propertyName, uniqueTag, isDisabled, isHiddenInForm, showPropertyMandatory, selectOptions, accessMode,
            propertyAutoCalculated, AllGood, notes)

    // TODO: can inherit this?
    val isVisibleToUser get() = visibleToUser
    val currentEditState get() = editState
    val options get() = booleanItems
    /**
     * Stops at the first selected item in list order. With items valued 1, 2 and 3 where 2 and 3
     * are selected, the result is 2; it is null when none is selected.
     */
    val firstCheckedValue: Long?
        get() = booleanItems.firstOrNull { it.selected }?.pbValue

    override val value get() = firstCheckedValue
}
