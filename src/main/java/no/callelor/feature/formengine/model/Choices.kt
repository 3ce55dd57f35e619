/*
 * Groups the Choice list with its ChoiceType, a summary text and two flags; each getter returns a
 * constructor value under another name.
 */
package no.callelor.feature.formengine.model

data class Choices (
        val mustUseSheet	:Boolean ,
        val type	:ChoiceType,
        val choiceList	:List<Choice>,
        val choicesText	:String,
        val notSet	:Boolean) {
    val usePicker get() = mustUseSheet
    val choiceType get() = type
    /**
     * Mirrors notSet, so a field with no value set reads as highlighted.
     */
    val highlighted get() = notSet
    val selectedText get() = choicesText
    val options get() = choiceList
}
