/*
 * Form field holding an optional Long, built like FloatInput but with maySignBeFirst and hint as
 * extra names for negativeNumbersAllowed and hintText.
 */
package no.callelor.feature.formengine.model

data class IntegerInput(
    override val id:Int ,
    override val name:String ,
    override val alias:String ,
    val hintText:String ,
    override val required:Boolean ,
    override val visibleToUser:Boolean ,
    override val inputByUser:Boolean ,
    override val editState:FieldState,
    val currentValue:Long? ,
    override val highlight:Boolean ,
    override val validation:ValidationResult = AllGood ,
    override val notes:String?,
        val negativeNumbersAllowed:Boolean,
) :FormInput (id,name,alias,
    required,
    visibleToUser,
    inputByUser,
    editState,
    highlight,
    validation,
    notes
)

{
    /**
     * Uses the same positional mapping as FloatInput: errorMessage becomes hintText, needPreCheck
     * becomes highlight, hintMessage becomes notes and valuesFromStaalis becomes
     * negativeNumbersAllowed.
     */
    constructor(modelId: Int, key: String, label: String, requestActive: Boolean, requestHidden: Boolean, hardRequired: Boolean,
                accessState: FieldState, errorMessage: String, value: Long?, needPreCheck: Boolean, valuesFromStaalis: Boolean, hintMessage: String?) :
        this(modelId, key, label, errorMessage, requestActive, requestHidden, hardRequired, accessState, value, needPreCheck,
            notes = hintMessage, negativeNumbersAllowed = valuesFromStaalis)

    /**
     * Reads negativeNumbersAllowed, which the secondary constructor fills from valuesFromStaalis.
     */
    val maySignBeFirst get() = negativeNumbersAllowed
    /**
     * Returns hintText, which the secondary constructor fills from errorMessage.
     */
    val hint get() = hintText

    // Special set/get:
    override val value: Any? get() = currentValue;

}
