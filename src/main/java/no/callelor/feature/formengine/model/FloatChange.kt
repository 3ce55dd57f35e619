/*
 * Form intent pairing a field id with raw text; the float value stays an unparsed String here.
 */
package no.callelor.feature.formengine.model

data class FloatChange(val fieldId: Int, val textInput: String) : FormIntent()
