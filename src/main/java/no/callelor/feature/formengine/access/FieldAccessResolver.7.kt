package no.callelor.feature.formengine.access

import java.util.Date
import no.callelor.common.FormField
import no.callelor.common.model.feature.FeatureModel
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.BooleanItem
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.library.feature.common.store.CommonStore
import resources.FormStrings
import resources.tr_i_dont_know
import resources.tr_no
import resources.tr_yes
import sharedresources.SharedStrings
import sharedresources.unit_name

/**
 * Resolves form fields into form engine input models.
 */
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: PbFieldIds,
) {
    companion object {
        // The field's note, only when it is not blank and marked visible.
        private fun FormField.resolveLabel(): String? {
            val raw = note
            return raw.takeIf { it.isNotBlank() && isNoteVisible }
        }
    }

    private suspend fun FormField.buildBooleanEntry(
        value: Long?,
        showMandatory: Boolean,
        propertyRo: Boolean,
        propertyAuto: Boolean
    ): BooleanInput {
        val id = this.id
        val displayName = propertyName
        // The local propertyName shadows the receiver's property and holds uniqueTag; displayName
        // captures the receiver's propertyName first, so the order of these two lines matters.
        val propertyName = uniqueTag
        // A field counts as required whenever any requirement object is present, whatever its
        // content.
        val isRequired = requirement != null
        val disabled = isInactive(this)
        val hidden = isHiddenInForm
        val access = resolveAccessMode(propertyRo)
        val selectOptions = mutableListOf<BooleanItem>()
        val yesLabel = client.getString(FormStrings.tr_yes)
        // Yes maps to 1 and no to 0, matching the stored Long value.
        selectOptions.add(BooleanItem(yesLabel, value == 1L, 1))
        val noLabel = client.getString(FormStrings.tr_no)
        selectOptions.add(BooleanItem(noLabel, value == 0L, 0))
        if (!isInactive(this)) {
            val dontKnowLabel = client.getString(FormStrings.tr_i_dont_know)
            // The "don't know" option carries a null value and is selected when value is null; it
            // is offered only for active fields, so an inactive field with no value shows neither
            // yes nor no as selected.
            selectOptions.add(BooleanItem(dontKnowLabel, value == null, null))
        }
        val notesContent = resolveLabel()
        return BooleanInput(
            id = id,
            propertyName = displayName,
            uniqueTag = propertyName,
            isRequired = isRequired,
            isDisabled = disabled,
            isHiddenInForm = hidden,
            showPropertyMandatory = showMandatory,
            selectOptions = selectOptions,
            accessMode = access,
            propertyAutoCalculated = propertyAuto,
            notes = notesContent,
        )
    }

    private suspend fun FormField.buildDecimalEntry(
        value: String,
        showMandatory: Boolean,
        propertyRo: Boolean,
        propertyAuto: Boolean
    ): DecimalInput {
        // Digits after the last "_decimal" in the name give the decimal positions, default 2.
        val decimalPlaces = propertyName
            .lowercase()
            .substringAfterLast("_decimal")
            .filter { it.isDigit() }
            .toIntOrNull() ?: 2

        val id = this.id
        val displayName = propertyName
        val propertyName = uniqueTag
        val unit = client.getString(SharedStrings.unit_name)
        val disabled = isInactive(this)
        val hidden = isHiddenInForm
        val access = resolveAccessMode(propertyRo)
        val validationText = resolveLabel()
        // Negative numbers are refused unless the field's number format explicitly allows them,
        // including when settings are absent.
        val allowsNegative = settings?.numberFormat?.allowsNegative ?: false

        return DecimalInput(
            id = id,
            propertyName = displayName,
            uniqueTag = propertyName,
            unitName = unit,
            isDisabled = disabled,
            isHiddenInForm = hidden,
            showPropertyMandatory = showMandatory,
            accessMode = access,
            value = value,
            decimalPositions = decimalPlaces,
            propertyAutoCalculated = propertyAuto,
            validation = validationText,
            negativeNumbersAllowed = allowsNegative,
        )
    }

    private suspend fun FormField.buildTimestampEntry(
        value: Long?,
        showMandatory: Boolean,
        propertyRo: Boolean,
        propertyAuto: Boolean
    ): BooleanDateInput {
        val id = this.id
        val displayName = propertyName
        val propertyName = uniqueTag
        val disabled = isInactive(this)
        val hidden = isHiddenInForm
        val access = resolveAccessMode(propertyRo)
        val selectOptions = mutableListOf<BooleanItem>()
        val yesLabel = client.getString(FormStrings.tr_yes)
        // Choosing yes stores the current time, taken when the options are built rather than when
        // the user picks it; an existing timestamp is not offered as the option's value.
        selectOptions.add(BooleanItem(yesLabel, value != null, Date().getTime()))
        val unavailableLabel = client.getString(FormStrings.tr_no)
        selectOptions.add(BooleanItem(unavailableLabel, value == null, null))
        val notesContent = resolveLabel()
        return BooleanDateInput(
            id = id,
            propertyName = displayName,
            uniqueTag = propertyName,
            isDisabled = disabled,
            isHiddenInForm = hidden,
            showPropertyMandatory = showMandatory,
            selectOptions = selectOptions,
            accessMode = access,
            propertyAutoCalculated = propertyAuto,
            notes = notesContent,
        )
    }
}
