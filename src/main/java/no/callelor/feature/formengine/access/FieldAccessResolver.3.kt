package no.callelor.feature.formengine.access

import formstrings.FormStrings
import formstrings.mapFeatureAttributesLockedHint
import formstrings.mapFeatureGeometryLockedHint
import formstrings.mapFeatureInvalidMessage
import formstrings.mapFeatureReadOnlyHint
import no.callelor.common.model.text.StringProvider
import no.callelor.feature.formengine.model.AllGood
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.JustSaveButton
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SaveAndValidateButton
import no.callelor.feature.formengine.model.Toolbar
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentDtos
import no.callelor.library.feature.common.store.CommonStore
import sharedstrings.SharedStrings
import sharedstrings.justSaveLabel

class FieldAccessResolver(
    private val client: StringProvider,
    private val context: CommonStore,
    private val validator: PbFieldIds,
) {
    suspend fun buildUiModel(
        types: FormEngineTypes,
        items: List<FormItem>,
        container: PbFeatureContainer,
        isEditing: Boolean,
        attachments: FormAttachmentDtos,
        showHeadline: Boolean,
        headline: String,
        isSigning: Boolean,
        isSubmitting: Boolean,
    ): FormUiModel {
        // Pre-check signing counts as editable even with no editable inputs, so its toolbar and
        // save button behave as for an editable form.
        val hasEditable = if (types !is FormEngineTypes.PreCheckSigning) {
            items.filterIsInstance<FormInput>().firstOrNull { it.isEditable } != null
        } else {
            true
        }

        val signatureFields = buildSignatureFields(types.isSignable, container.attributes, container.listHelpers)
        val sections = buildSections(types, container.layer, attachments.formAttachments, hasEditable, isSubmitting)
        val sectionAttachments = container.sectionAttachments
        val mapAttachments = attachments.mapAttachments
        val deviationSections = buildDeviationSections(types, hasEditable, mapAttachments, sectionAttachments)

        // Validity below is checked over this combined list, so signature, section and deviation
        // inputs can block saving as well as the form's own items.
        val allItems = items + signatureFields + sections + deviationSections

        // The form is valid when no input is missing a required value or has failed validation.
        val formValid = allItems.filterIsInstance<FormInput>().firstOrNull {
            // Hidden, optional or read-only inputs never count as missing, but any input whose
            // status is not AllGood fails the form, hidden or not.
            val missingRequired = !it.isHidden && it.isRequired && it.isEditable && it.isEmpty
            val notValid = it.status != AllGood
            missingRequired || notValid
        } == null

        val saveResult: Save = buildResult(types, allItems, container, formValid)
        // The result is built before the read-only check, so buildResult runs even for read-only
        // forms and is then discarded.
        val save = if (!types.isReadOnly) saveResult else null

        // A plain save is offered for features unless the edit config disables it.
        val justSaveResult = if ((types !is FormEngineTypes.Deviation || !types.isResolved) &&
            types !is FormEngineTypes.PreCheckSigning
        ) {
            val editConfig = container.editConfig
            // In "saveOnlyEnabledWhenFormInvalid" mode the plain save appears only while the form
            // is invalid, so a valid form offers just the validating save.
            if (editConfig.isJustSaveEnabled &&
                (editConfig.justSaveMode != "saveOnlyEnabledWhenFormInvalid" || !formValid)
            ) {
                val featureId = container.featureId
                val formId = types.formId
                val formVersion = types.formVersion
                val layerId = container.layerId
                // The plain save is always built as a Feature intent from the current ids, so it
                // skips any deviation or signing handling that types would carry.
                buildResult(
                    FormEngineTypes.Feature(formId, formVersion, featureId, layerId),
                    allItems,
                    container,
                    formValid,
                )
            } else {
                null
            }
        } else {
            null
        }
        val justSave = if (!types.isReadOnly) justSaveResult else null

        val toolbar: Toolbar = resolveHeadline(types, showHeadline, headline, hasEditable)

        val saveAndValidateButton: SaveAndValidateButton? = if (save == null) {
            null
        } else {
            resolveStatus(types, formValid, save, isEditing, hasEditable, isSigning)
        }

        val justSaveButton = if (justSave == null) {
            null
        } else {
            // The cast only narrows the type for the button; justSave is non-null here because the
            // null case returns above.
            JustSaveButton(client.getString(SharedStrings.justSaveLabel), true, justSave as FormIntent)
        }

        val invalidMessageText = client.getString(FormStrings.mapFeatureInvalidMessage)
        val invalidMessage = if (types is FormEngineTypes.MapFeature && !formValid) invalidMessageText else null

        // Map features tell the user which parts of the feature cannot be edited.
        val editHint = if (types !is FormEngineTypes.MapFeature) {
            null
        } else {
            val canEditGeometry = container.editConfig.canEditGeometry
            val canEditAttributes = container.editConfig.canEditAttributes
            // With both flags true no hint is shown; with both false a single read-only hint
            // replaces the two locked hints.
            if (canEditGeometry && canEditAttributes) {
                null
            } else if (!canEditGeometry && !canEditAttributes) {
                client.getString(FormStrings.mapFeatureReadOnlyHint)
            } else if (!canEditGeometry) {
                client.getString(FormStrings.mapFeatureGeometryLockedHint)
            } else {
                client.getString(FormStrings.mapFeatureAttributesLockedHint)
            }
        }

        return FormUiModel(
            toolbar,
            allItems,
            saveAndValidateButton,
            justSaveButton,
            formValid,
            invalidMessage,
            editHint,
        )
    }
}
