/*
 * FormIntent with a field id and a nullable Long, using the defaults: not debounced, no
 * confirmation.
 */
package no.callelor.feature.formengine.model

data class BooleanChecked(
        val fieldId: Int,
        val pbValue: Long?
) : FormIntent()
