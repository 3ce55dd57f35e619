package no.callelor.feature.formengine.model

/**
 * Text form field, optionally backed by choices. value returns the display text rather than the
 * DisplayText object itself.
 */
data class StringInput(
    val id:Int ,
    private val name:String ,
    private val alias:String ,
    val required:Boolean ,
    val visibleToUser:Boolean ,
    val inputByUser:Boolean ,
    val choices:Choices? ,
    val editState:FieldState ,
    val currentValue:DisplayText? ,
    val highlight:Boolean ,
    val mustPickValue:Boolean ,
    val validation: ValidationResult = AllGood ,
    val notes:String?,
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
     * A null currentValue gives a null value, never an empty string.
     */
    override val value: Any?
        get() = currentDisplayText;

// Überladdet mit anderen Datentype?
// Bool/Int/Float ?
    val currentDisplayText: String?
        get() = if (currentValue!=null) toDisplayText(currentValue) else null
}
