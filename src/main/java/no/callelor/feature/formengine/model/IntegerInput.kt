package no.callelor.feature.formengine.model

/**
 * Form field holding a whole number as Long. value returns currentValue unchanged, so null means
 * the field is empty.
 */
data class IntegerInput(
    val id:Int ,
    private val name:String ,
    private val alias:String ,
    val hintText:String ,
    val required:Boolean ,
    val visibleToUser:Boolean ,
    val inputByUser:Boolean ,
    val editState:FieldState,
    val currentValue:Long? ,
    val highlight:Boolean ,
    val validation:ValidationResult = AllGood ,
    val notes:String?,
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
    // Special set/get:
    override val value: Any? get() = currentValue;

}
