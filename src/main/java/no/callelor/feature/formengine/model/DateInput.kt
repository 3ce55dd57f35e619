/*
 * Describes a date field of the form, passing the shared field state on to FormInput and keeping
 * the chosen date both as a Long and as preformatted text.
 */
package no.callelor.feature.formengine.model

data class DateInput(
    override val id: Int,
    override val name: String,
    override val alias: String,
    override val required: Boolean,
    override val visibleToUser: Boolean,
    override val inputByUser: Boolean,
    val currentValue: Long?,
    val dateFormatted: String?,
    val chooseDateTitle: String,
    override val editState: FieldState,
    override val highlight: Boolean,
    override val validation: ValidationResult = AllGood,
    override val notes: String?,
) : FormInput(
    id = id,
    name = name,
    alias = alias,
    required = required,
    visibleToUser = visibleToUser,
    inputByUser = inputByUser,
    editState = editState,
    highlight = highlight,
    validation = validation,
    notes = notes,
) {
    /**
     * Arguments map by position: errorMessage fills chooseDateTitle, needPreCheck fills highlight
     * and hintMessage becomes notes, while validation stays AllGood.
     */
    constructor(modelId: Int, key: String, label: String, requestActive: Boolean, requestHidden: Boolean, hardRequired: Boolean,
                accessState: FieldState, dateLong: Long?, formatedString: String?, errorMessage: String, needPreCheck: Boolean, hintMessage: String?) :
        this(modelId, key, label, requestActive, requestHidden, hardRequired, dateLong, formatedString, errorMessage, accessState, needPreCheck,
            notes = hintMessage)


    /**
     * Exposes the raw date Long, which is null when no date is set.
     */
    override val value: Long?
        get() = currentValue
}
