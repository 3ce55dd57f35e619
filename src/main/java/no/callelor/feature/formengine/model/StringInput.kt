/*
 * Text form field whose value is an optional DisplayText and which may carry Choices; the shared
 * fields go to FormInput, and value converts currentValue with toDisplayText each time it is read.
 */
package no.callelor.feature.formengine.model

data class StringInput(
    override val id:Int ,
    override val name:String ,
    override val alias:String ,
    override val required:Boolean ,
    override val visibleToUser:Boolean ,
    override val inputByUser:Boolean ,
    val choices:Choices? ,
    override val editState:FieldState ,
    val currentValue:DisplayText? ,
    override val highlight:Boolean ,
    val mustPickValue:Boolean ,
    override val validation: ValidationResult = AllGood ,
    override val notes:String?,
) :FormInput (id,name,alias,
    required,
    visibleToUser,
    inputByUser,
    editState,
    highlight,
    validation ,
    notes
)
{
    /**
     * Maps its arguments by position: choices moves ahead of accessState, needPreCheck fills
     * highlight, valuesFromStaalis fills mustPickValue and hintMessage fills notes, while
     * validation stays AllGood.
     */
    constructor(modelId: Int, key: String, label: String, requestActive: Boolean, requestHidden: Boolean, hardRequired: Boolean,
                accessState: FieldState, value: DisplayText?, needPreCheck: Boolean, valuesFromStaalis: Boolean, hintMessage: String?, choices: Choices?) :
        this(modelId, key, label, requestActive, requestHidden, hardRequired, choices, accessState, value, needPreCheck, valuesFromStaalis, notes = hintMessage)

    val currentEditState get() = editState
    val displayText get() = currentValue
    /**
     * Reads mustPickValue, which the secondary constructor fills from valuesFromStaalis.
     */
    val hideFreeText get() = mustPickValue

    /**
     * Delegates to currentDisplayText, so a null currentValue gives null and toDisplayText is
     * never called on it.
     */
    override val value: Any?
        get() = currentDisplayText;

// Überladdet mit anderen Datentype?
// Bool/Int/Float ?
    val currentDisplayText: String?
        get() = if (currentValue!=null) currentValue.toDisplayText() else null
}
