/*
 * Describes a decimal-number field for FormInput, holding the entered number as text together with
 * its allowed decimal places and whether negative numbers are accepted.
 */
package no.callelor.feature.formengine.model

data class DecimalInput(
    override val id: Int,
    override val name: String,
    override val alias: String,
    val hintText: String,
    override val required: Boolean,
    override val visibleToUser: Boolean,
    override val inputByUser: Boolean,
    override val editState: FieldState,
    val currentValue: String? = null,
    val decimalPlaces: Int,
    override val highlight: Boolean,
    override val validation: ValidationResult = AllGood,
    override val notes: String?,
    val negativeNumbersAllowed: Boolean,
) : FormInput(id, name, alias, required, visibleToUser, inputByUser, editState, highlight, validation, notes) {
    /**
     * Arguments map by position: unitName fills hintText, isDisabled fills required and
     * propertyAutoCalculated fills highlight. The String named validation goes to notes, so the
     * ValidationResult stays AllGood.
     */
    constructor(id: Int, propertyName: String, uniqueTag: String, unitName: String, isDisabled: Boolean, isHiddenInForm: Boolean,
                showPropertyMandatory: Boolean, accessMode: FieldState, value: String?, decimalPositions: Int, propertyAutoCalculated: Boolean,
                validation: String?, negativeNumbersAllowed: Boolean) :
        this(id, propertyName, uniqueTag, unitName, isDisabled, isHiddenInForm, showPropertyMandatory, accessMode, value, decimalPositions,
            propertyAutoCalculated, notes = validation, negativeNumbersAllowed = negativeNumbersAllowed)

    /**
     * Returns the entered text as it is, not a parsed number.
     */
    override val value: String?
        get() = currentValue
}
