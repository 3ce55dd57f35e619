package no.callelor.feature.formengine.model

/**
 * Form field holding a decimal number. value exposes currentValue as a Double, or null when
 * nothing is entered; negativeNumbersAllowed is carried as data here and not checked in this
 * class.
 */
data class FloatInput(
    val id:Int ,
    private val name:String ,
    private val alias:String ,
    val hintText:String ,
    val required:Boolean ,
    val visibleToUser:Boolean ,
    val inputByUser:Boolean ,
    val editState:FieldState,
    val currentValue:Double? ,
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
    validation ,
    notes
)

{
    // Special set/get:
    // Maybe add Max/Min/only positive/('#RGB' for K)(percent)/
    // Metric notation(K = x1000, M = x1000 000, B = x1000 000, T = x1000 000 000, P = x1000 000 000...)  ...
    override val value: Any? get() = currentValue;

}
