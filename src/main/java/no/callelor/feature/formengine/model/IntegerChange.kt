/*
 * Form intent pairing a field id with raw text; the integer value stays an unparsed String here.
 */
package no.callelor.feature.formengine.model

data class IntegerChange(val fieldId: Int, val textInput: String) : FormIntent()
