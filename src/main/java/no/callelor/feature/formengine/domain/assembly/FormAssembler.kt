/*
 * Builds a FeatureToSave from a feature container and the current form elements. Container values
 * that no form input claims are kept as they are, and each input with a non-null value is turned
 * into a FieldSnapshot according to its type. The two lists are joined, then FormValues writes the
 * signature id and the validity flag into the merged list. The result is wrapped with the
 * container's geometry and edit config.
 */
package no.callelor.feature.formengine.domain.assembly

import no.callelor.common.CommonListHelpers
import no.callelor.common.FeatureToSave
import no.callelor.common.FieldSnapshot
import no.callelor.feature.formengine.FormValues
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormElement
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.SignMode
import no.callelor.feature.formengine.model.StringInput

/**
 * Holds no state, so one instance can serve any number of calls.
 */
class FormAssembler {

    /**
     * When signature is null, putStringById receives null for both the field id and the signature
     * id.
     */
    fun assemble(
        container: PbFeatureContainer,
        elements: List<FormElement>,
        isValid: Boolean,
        signature: SignMode?
    ): FeatureToSave {
        // Only FormInput elements take part; other form elements are ignored.
        val inputs = elements.filterIsInstance<FormInput>()

        // 1) PB container values without a matching form input
        val pbValues =
            container.pbValues.values.filterNot { v -> inputs.any { it.id == v.id } }

        // 2) UI → PB-values
        val uiValues = inputs.mapNotNull { input ->
            if (input.value == null) return@mapNotNull null
            // This when is the lambda's value, so the compiler requires it to be exhaustive: any
            // new FormInput subtype needs a branch here. Date millis are divided by 1000.0, so
            // 1500 becomes 1.5.
            when (input) {
                is BooleanInput ->
                    input.firstCheckedValue?.let { FieldSnapshot(id = input.id, longValue = it) }
                is IntegerInput ->
                    input.currentValue?.let { FieldSnapshot(id = input.id, longValue = it) }
                is FloatInput ->
                    input.currentValue?.let { FieldSnapshot(id = input.id, numberValue = it) }
                is StringInput ->
                    input.currentDisplayText?.let { FieldSnapshot(id = input.id, stringValue = it) }
                is DateInput ->
                    input.currentValue?.let { FieldSnapshot(id = input.id, numberValue = it / 1000.0) }
                is BooleanDateInput ->
                    input.firstCheckedValue?.let { FieldSnapshot(id = input.id, numberValue = it / 1000.0) }
                is DecimalInput ->
                    input.currentValue?.let { FieldSnapshot(id = input.id, stringValue = it) }
            }
        }

        // 3) Spesialfelt
        val validSchemaFieldId =
            FormValues.findField(container.pbFields, "_validSchema_Boolean")?.id

        // 4) Merge + sign + _validSchema_Boolean
        val merged = (pbValues + uiValues)
            .toMutableList()
            .let { list ->
                FormValues.putStringById(
                    list,
                    signature?.fieldId,
                    signature?.signatureId
                )
            }
            .let { list -> FormValues.putBooleanById(list, validSchemaFieldId, isValid) }

        return FeatureToSave(container.pbGeometry, CommonListHelpers(merged), editConfig = container.editConfig)
    }

    // FormEngineRepository's name for assemble
    fun build(container: PbFeatureContainer, elements: List<FormElement>, isValid: Boolean, signature: SignMode?) =
        assemble(container, elements, isValid, signature)
}
