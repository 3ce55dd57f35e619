package no.callelor.feature.formengine.access

import formstrings.FormStrings
import formstrings.dateFieldText
import formstrings.decimalFieldText
import formstrings.integerFieldText
import no.callelor.common.FormField
import no.callelor.common.model.resources.FeatureModel
import no.callelor.feature.formengine.model.Choice
import no.callelor.feature.formengine.model.Choices
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.ManyChoiceType
import no.callelor.feature.formengine.model.OneChoiceType
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.getValues
import no.callelor.feature.formengine.model.parseFormValue
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.library.feature.common.format.CommonStore
import sharedstrings.SharedStrings
import sharedstrings.emptyChoiceText

/**
 * Builds the typed input models for form fields, applying one set of access, visibility and hint
 * rules to every field kind.
 */
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: PbFieldIds,
) {

    private suspend fun createChoiceField(
        formField: FormField,
        formValue: String?,
        flag: Boolean,
        editable: Boolean,
        formFila: Boolean
    ): StringInput {
        // The field's own options take priority, and listOptions is used only when there are none.
        val choices = formField.options.ifEmpty { formField.listOptions }

        val separator = formField.choiceSeparator
        // An empty separator is passed as null, so the stored value is read as a single choice.
        val value = parseFormValue(formValue, separator.takeIf { it.isNotEmpty() }, choices.map { it.code })
        val selectedValues = getValues(value)

        // A choice is marked selected when its code is among the parsed values.
        val fieldChoices = choices.map { Choice(it.name, it.code, it.description, selectedValues.contains(it.code), it.category) }

        val freetextString = value.freeText
        val choiceOptions = fieldChoices.filter { it.selected }
        val choiceString = choiceOptions.joinToString(". ") { it.toChoiceText() }
        // Free text comes before the selected choices. For example, free text "Rot" with choices
        // "A" and "B" gives "Rot. A. B". With no free text the result is the choice text alone,
        // which may be empty.
        val summaryText =
            if (freetextString != null && choiceString.isNotEmpty()) freetextString + ". " + choiceString
            else (freetextString ?: choiceString)

        // This depends only on listOptions, even when the choices themselves came from options.
        val showOpts = formField.listOptions.isNotEmpty()
        // Any non-empty separator makes the field multi-choice.
        val kind = when {
            formField.choiceSeparator.isNotEmpty() -> ManyChoiceType(formField.choiceSeparator)
            else -> OneChoiceType
        }
        // A blank summary is shown as a fixed text instead
        val freetext = if (summaryText.isBlank()) client.getString(SharedStrings.emptyChoiceText) else summaryText

        // For example, three choices backed by listOptions with one name longer than 13 characters
        // give requiredRadios false. Choices is null when there are no choices. showOptions checks
        // for an empty summary, so a whitespace-only summary shows the fixed text but not the
        // options.
        val field = StringInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isInactive(formField),
            requestHidden = isHiddenName(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            value = value,
            needPreCheck = formFila,
            valuesFromStaalis = showOpts,
            hintMessage = resolveLabel(formField),
            choices = Choices(
                // Only a short single-choice list without several long names may be shown as radios
                requiredRadios = kind is ManyChoiceType || fieldChoices.size > 3 ||
                    !(showOpts && fieldChoices.filter { it.name.length > 13 }.count() <= 1),
                type = kind,
                values = fieldChoices,
                freetext = freetext,
                showOptions = summaryText.isEmpty(),
            ).takeIf { fieldChoices.isNotEmpty() }
        )

        return field
    }

    /**
     * The value counts as preset only when the reference, its metadata and isPreset are all
     * present and true. A missing reference or metadata gives false.
     */
    private suspend fun createDecimalField(formField: FormField, materialValue: Double?, flag: Boolean, editable: Boolean, formFila: Boolean): FloatInput =
        FloatInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isInactive(formField),
            requestHidden = isHiddenName(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            errorMessage = client.getString(FormStrings.decimalFieldText),
            value = materialValue,
            needPreCheck = formFila,
            valuesFromStaalis = formField.reference?.metadata?.isPreset ?: false,
            hintMessage = resolveLabel(formField),
        )

    private suspend fun createIntegerField(formField: FormField, longValue: Long?, flag: Boolean, editable: Boolean, formFila: Boolean): IntegerInput =
        IntegerInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isInactive(formField),
            requestHidden = isHiddenName(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            errorMessage = client.getString(FormStrings.integerFieldText),
            value = longValue,
            needPreCheck = formFila,
            valuesFromStaalis = formField.reference?.metadata?.isPreset ?: false,
            hintMessage = resolveLabel(formField),
        )

    /**
     * The formatted text is null whenever dateLong is null. Unlike the other inputs, dates carry
     * no preset flag.
     */
    private suspend fun createDateField(formField: FormField, dateLong: Long?, flag: Boolean, editable: Boolean, formFila: Boolean): DateInput =
        DateInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isInactive(formField),
            requestHidden = isHiddenName(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            dateLong = dateLong,
            formatedString = dateLong?.let { context.formatDate(it) },
            errorMessage = client.getString(FormStrings.dateFieldText),
            needPreCheck = formFila,
            hintMessage = resolveLabel(formField),
        )

}
