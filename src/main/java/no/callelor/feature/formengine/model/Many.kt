/*
 * Choice type for multiple selections, carrying a separator string.
 */
package no.callelor.feature.formengine.model

data class Many(val separator: String) : ChoiceType(){}
