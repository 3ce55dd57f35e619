/*
 * Form field holding an optional Double; the shared fields are passed up to FormInput unchanged,
 * and value exposes currentValue, which stays null until a number is set.
 */
package no.callelor.feature.formengine.model

data class FloatInput(
    override val id:Int ,
    override val name:String ,
    override val alias:String ,
    val hintText:String ,
    override val required:Boolean ,
    override val visibleToUser:Boolean ,
    override val inputByUser:Boolean ,
    override val editState:FieldState,
    val currentValue:Double? ,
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
    validation ,
    notes
)

{
    /**
     * Maps its arguments by position: errorMessage fills hintText, needPreCheck fills highlight,
     * hintMessage fills notes and valuesFromStaalis fills negativeNumbersAllowed, while validation
     * keeps its AllGood default.
     */
    constructor(modelId: Int, key: String, label: String, requestActive: Boolean, requestHidden: Boolean, hardRequired: Boolean,
                accessState: FieldState, errorMessage: String, value: Double?, needPreCheck: Boolean, valuesFromStaalis: Boolean, hintMessage: String?) :
        this(modelId, key, label, errorMessage, requestActive, requestHidden, hardRequired, accessState, value, needPreCheck,
            notes = hintMessage, negativeNumbersAllowed = valuesFromStaalis)

    // Special set/get:
    // Maybe add Max/Min/only positive/('#RGB' for K)(percent)/
    // Metric notation(K = x1000, M = x1000 000, B = x1000 000, T = x1000 000 000, P = x1000 000 000...)  ...
    override val value: Any? get() = currentValue;

}
