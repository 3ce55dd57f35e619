/*
 * Form intent carrying text entered into a field, alongside its current string input.
 */
package no.callelor.feature.formengine.model

data class StringChange(
    val fieldId: Int,
    val textInput: String,
    val currentStringInput: StringInput,
) : FormIntent()
