/*
 * One selectable option with a name, a value and three flags; label, choiceName and toChoiceText
 * all return name, and isExclusive returns solo.
 */
package no.callelor.feature.formengine.model

data class Choice(
        val name	:String,
        val value	:String,
        val preferred	:Boolean,
        val selected	:Boolean,
        val solo	:Boolean) {
    val choiceName get() = name
    val choiceValue get() = value
    val label get() = name
    val isExclusive get() = solo
    fun toChoiceText() = name
}
