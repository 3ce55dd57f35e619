/*
 * FormIntent with a field id and a nullable Long input, using the defaults: not debounced, no
 * confirmation.
 */
package no.callelor.feature.formengine.model

data class DateChange(
        val fieldId: Int,
        val pbInput: Long?
) : FormIntent()
