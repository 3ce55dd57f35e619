/*
 * Turns a feature container's field definitions, stored value snapshots and section metadata,
 * together with the user's inputs, into the rows and widgets of a form screen. buildRows picks one
 * input model per field from the field type and groups the fields by section. buildUiModel takes a
 * list of form items and appends signature texts, camera-image sections and map-section images. It
 * then works out form validity over that whole list and builds the Save objects. The
 * save-and-validate button, the just-save button, the toolbar and the map-feature hints are all
 * derived from that validity and the form type. Every localized text is fetched through client,
 * org-specific lookups go through pbFieldIds, and dates are formatted by context; the public
 * one-line wrappers near the end only forward to these methods.
 */
package no.callelor.feature.formengine.access

import app.holders.ErrorFactory
import commonresources.CommonStringGetters
import commonresources.CommonStrings
import commonresources.Res as CommonRes
import commonresources.cancel
import commonresources.confirm
import commonresources.sign
import formresources.FormStringGetters
import formresources.FormStrings as FormResStrings
import formresources.Res as FormRes
import formresources.SignatureStringGetters
import formresources.deviation_sign_forwarder_title
import formresources.deviation_sign_harvester_title
import formresources.deviation_sign_message
import formresources.forest_fire_message
import formresources.forest_fire_title
import formstrings.FormStrings
import formstrings.dateFieldText
import formstrings.decimalFieldText
import formstrings.integerFieldText
import formstrings.mapFeatureAttributesLockedHint
import formstrings.mapFeatureGeometryLockedHint
import formstrings.mapFeatureInvalidMessage
import formstrings.mapFeatureReadOnlyHint
import holders.deviationKey
import holders.forestFireKey
import holders.harvesterKey
import holders.hiddenKey
import holders.missingFieldKey
import holders.unnamedKey
import java.util.ArrayList
import java.util.Date
import no.callelor.common.AttributeList
import no.callelor.common.CommonListHelpers
import no.callelor.common.DisplayMode
import no.callelor.common.FieldSnapshot
import no.callelor.common.FormField
import no.callelor.common.Measure
import no.callelor.common.model.feature.FeatureModel
import no.callelor.design.components.table.model.CellText
import no.callelor.design.components.table.model.DataTable
import no.callelor.design.components.table.model.TableCell
import no.callelor.design.components.table.model.TableRow
import no.callelor.design.components.table.model.TextStyle
import no.callelor.errors.ErrorMessages
import no.callelor.feature.formengine.FieldType
import no.callelor.feature.formengine.FormValues
import no.callelor.feature.formengine.access.source.SessionExpiredException
import no.callelor.feature.formengine.access.source.ValidationFailedException
import no.callelor.feature.formengine.flow.MapImage as MapSectionImage
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentDtos
import no.callelor.feature.formengine.flow.attachment.ImageAttachment as TempAttachment
import no.callelor.feature.formengine.flow.attachment.MapImageAttachment as TempMapSectionImage
import no.callelor.feature.formengine.model.AllGood
import no.callelor.feature.formengine.model.Attachment
import no.callelor.feature.formengine.model.AttachmentType
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.BooleanItem
import no.callelor.feature.formengine.model.Choice
import no.callelor.feature.formengine.model.Choices
import no.callelor.feature.formengine.model.ConfirmIntent
import no.callelor.feature.formengine.model.CustomText
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.DeviationSave
import no.callelor.feature.formengine.model.DisplayText
import no.callelor.feature.formengine.model.FeatureSave
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.ForestFireSave
import no.callelor.feature.formengine.model.FormElement
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormEngineTypes.Deviation
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.JustSaveButton
import no.callelor.feature.formengine.model.ManyChoiceType
import no.callelor.feature.formengine.model.NewAttachmentButton
import no.callelor.feature.formengine.model.OneChoiceType
import no.callelor.feature.formengine.model.PreCheckSigningSave
import no.callelor.feature.formengine.model.ReadOnlyField
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SaveAndValidateButton
import no.callelor.feature.formengine.model.SignAsForwarder
import no.callelor.feature.formengine.model.SignAsHarvester
import no.callelor.feature.formengine.model.SignMode
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.SubHeader
import no.callelor.feature.formengine.model.TableField
import no.callelor.feature.formengine.model.TakeMapSectionImage
import no.callelor.feature.formengine.model.TakePicture
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.model.TestEngineSave
import no.callelor.feature.formengine.model.Toolbar
import no.callelor.feature.formengine.model.ViewExistingPicture
import no.callelor.feature.formengine.model.ViewNewPicture
import no.callelor.feature.formengine.model.getValues
import no.callelor.feature.formengine.model.parseFormValue
import no.callelor.library.feature.common.store.CommonStore
import resources.FormStrings as ResFormStrings
import resources.Res
import resources.Strings
import resources.cameraImageButtonLabel
import resources.cameraImageSectionTitle
import resources.fallbackHeadlineKey
import resources.headlineKey
import resources.mapSectionButtonLabel
import resources.mapSectionTitle
import resources.placeholderKey
import resources.primaryLabel
import resources.secondaryLabel
import resources.signKey
import resources.statusKey
import resources.titleKey
import resources.tr_i_dont_know
import resources.tr_no
import resources.tr_yes
import sharedresources.SharedStrings as SharedResStrings
import sharedresources.unit_name
import sharedstrings.SharedStrings
import sharedstrings.emptyChoiceText
import sharedstrings.justSaveLabel

/**
 * Determines how a form field should be rendered.
 */
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val pbFieldIds: PbFieldIds
) {
    // Other name of client, as buildSave uses it
    private val stringProvider get() = client

    /**
     * Builds the form rows of [feature].
     *
     * Fields are grouped by section number. Section `0` comes first, then the sections of the
     * feature's collection in their listed order, then any remaining sections. A section with a
     * non-blank title gets a [SubHeader] before its fields.
     */
    suspend fun buildRows(
        feature: PbFeatureContainer,
        userInputs: List<UserInput>,
        editable: Boolean
    ): List<FormRow> {
        // Collects the output in display order. A titled section adds its SubHeader ahead of its
        // fields, and every field of a visited section adds exactly one entry.
        val result = mutableListOf<FormRow>()
        // The collection whose name matches the feature's collectionName supplies the section
        // metadata. When none matches, no SubHeaders are produced and sections keep only their
        // number order as built below.
        val section = feature.pbCollections?.collections?.find { it.name == feature.collectionName }

        // Group fields by section number, keeping first-seen order.
        val sectionGroups = linkedMapOf<Int, MutableList<FormField>>()
        // linkedMapOf keeps keys in first-insertion order. That order decides where sections
        // missing from the metadata end up.
        feature.pbFields.fields.forEach { field ->
            sectionGroups.getOrPut(field.section) { mutableListOf() }.add(field)
        }

        // The section numbers in the order the collection lists them. The list is empty when there
        // is no matching collection or it has no sections.
        val realSectionNumbers = section?.sections?.map { it.number } ?: emptyList()
        // Example: fields in sections 2, 0 and 5 (seen in that order) with metadata listing 1 and
        // 2 give [0, 1, 2, 5]. Section 1 has no fields and is skipped in the loop below.
        val allSectionNumbers = buildList {
            // Section 0 goes first only when some field uses it. It is filtered out of the
            // metadata list on the next line so it is not added a second time.
            if (sectionGroups.containsKey(0)) add(0)
            addAll(realSectionNumbers.filter { it != 0 })
            // Inside buildList, this is the list under construction. Keys already added from the
            // metadata are therefore not appended again; only sections unknown to the metadata are
            // appended, in first-seen order.
            addAll(sectionGroups.keys.filter { it !in this })
        }

        // The return@forEach skips section numbers that come from the metadata but have no fields.
        allSectionNumbers.forEach { sectionNum ->
            val fields = sectionGroups[sectionNum] ?: return@forEach

            // A SubHeader needs both metadata for this number and a non-blank title. Fields of
            // sections without metadata follow the previous section's fields with no header
            // between them.
            section?.sections?.find { it.number == sectionNum }?.let { sectionMeta ->
                if (sectionMeta.title.isNotBlank()) {
                    result += SubHeader(
                        id = sectionMeta.number.toString(),
                        title = sectionMeta.title,
                        description = sectionMeta.description
                    )
                }
            }

            // Within a section, FieldOrderComparator sets the order. The user input and the
            // snapshot are matched by field id, and the first match wins.
            fields.sortedWith(FieldOrderComparator()).forEach { field ->
                val userInput = userInputs.find { it.fieldId == field.id }
                // The stored snapshot is the fallback. In the branches that use both sources, a
                // present user input always takes precedence, even when its value has the wrong
                // type.
                val defaultValue = feature.pbValues.snapshots.find { it.fieldId == field.id }
                // The filter result is passed unchanged as the last argument of each input
                // builder. It is not used for the read-only or table entries.
                val shouldShow = feature.featureFilter.invoke(field, feature.collectionName)
                // Only the presence of a user input counts here; a stored value does not. The flag
                // is passed to the builders as hardRequired or showPropertyMandatory.
                val hasValue = userInput != null

                // The when is used as a value, so it must cover every FieldType. A new field type
                // needs its own branch here before this compiles.
                val entry = when (FormValues.resolveFieldType(field)) {
                    // resolveMillis returns a user value only when it is a Long. Otherwise it
                    // falls back to the stored long, then to the stored double truncated.
                    FieldType.Boolean      -> field.buildBooleanEntry(resolveMillis(userInput, defaultValue), hasValue, editable, shouldShow)
                    // Yes/no-with-date fields read the same millisecond value. Here it is the date
                    // carried by the yes option.
                    FieldType.BooleanDate  -> field.buildTimestampEntry(resolveMillis(userInput, defaultValue), hasValue, editable, shouldShow)
                    FieldType.Date -> {
                        val millis = if (userInput != null) {
                            userInput.value as? Long
                        } else {
                            // Values within ±1e10 are taken as epoch seconds, larger ones as milliseconds.
                            (defaultValue?.doubleValue ?: defaultValue?.longValue?.toDouble())?.let {
                                // A stored zero means no date, and the double is preferred over
                                // the long. Example: 1_700_000_000.0 lies inside ±1e10, so it
                                // becomes 1_700_000_000_000 ms; 1_700_000_000_000.0 lies outside
                                // and is used unchanged.
                                if (it == 0.0) null
                                else if (it > -10_000_000_000.0 && it < 10_000_000_000.0) (it * 1000).toLong()
                                else it.toLong()
                            }
                        }
                        // A non-Long user value gives null here rather than falling back to the
                        // stored date.
                        createDateField(field, millis, hasValue, editable, shouldShow)
                    }
                    // Integer fields share resolveMillis, so a stored double is truncated toward
                    // zero. For example, 3.9 becomes 3 and -3.9 becomes -3.
                    FieldType.Int          -> createIntegerField(field, resolveMillis(userInput, defaultValue), hasValue, editable, shouldShow)
                    // String fields become choice inputs. A user value that is not a String yields
                    // null and does not fall back to the snapshot.
                    FieldType.String       -> createChoiceField(field, if (userInput != null) userInput.value as? String else defaultValue?.stringValue, hasValue, editable, shouldShow)
                    // The user value must already be a Double. A Long entered by the user gives
                    // null here.
                    FieldType.Float        -> createFloatField(field, if (userInput != null) userInput.value as? Double else defaultValue?.doubleValue, hasValue, editable, shouldShow)
                    // Only the stored snapshot is formatted, so user input is ignored. Without a
                    // snapshot the field shows an empty string.
                    FieldType.ReadOnly     -> {
                        val formatted = defaultValue?.let { FormValues.formatValue(field, listOf(it)) }
                        // isUserField is passed as the visibility flag, so fields with a missing
                        // key or a key starting with "_" are marked not user-facing.
                        ReadOnlyField(field.id, field.label, formatted.orEmpty(), isUserField(field))
                    }
                    // Decimal values stay as text, so the entered digits reach DecimalInput
                    // without being parsed here.
                    FieldType.Decimal -> field.buildDecimalEntry(
                        if (userInput != null) userInput.value as? String else defaultValue?.stringValue,
                        hasValue, editable, shouldShow
                    )
                    // Tables are built only from the stored snapshot; user inputs play no part.
                    FieldType.Table -> {
                        val tableData = defaultValue?.table
                        val items = tableData?.rows

                        // Column ids and headers come from the field's column descriptors.
                        // Without them, the ids are collected from the row cells and also
                        // serve as headers.
                        val columnIds: List<String> = if (field.columns.isNotEmpty()) {
                            // When column descriptors exist, they fix both the set and the order
                            // of the columns.
                            field.columns.map { it.id }
                        } else {
                            if (tableData != null && items != null) {
                                // Columns then appear in order of first appearance across all
                                // rows. Example: rows with cells [a, b] and [b, c] give columns a,
                                // b, c.
                                items.flatMap { it.cells }.map { it.columnId }.distinct()
                            } else {
                                emptyList()
                            }
                        }
                        val columnHeaders: List<String> = if (field.columns.isNotEmpty()) {
                            // A descriptor with a blank header shows its column id instead.
                            field.columns.map { it.header.ifBlank { it.id } }
                        } else {
                            columnIds
                        }

                        // The header row is built even when there are no columns; it then has no
                        // cells.
                        val headerRow = TableRow(
                            id = "header",
                            cells = columnHeaders.map { header ->
                                TableCell(CellText(header, TextStyle.BOLD))
                            }
                        )

                        val bodyRows = if (tableData != null && items != null) {
                            // index counts every source row, including dropped ones. Ids can
                            // therefore skip numbers: row_0 then row_2 when row 1 is blank.
                            items.mapIndexedNotNull { index, row ->
                                val cellValues = columnIds.map { colId ->
                                    row.cells.firstOrNull { it.columnId == colId }?.value.orEmpty()
                                }
                                // A row is dropped when there are no columns or when every
                                // looked-up cell is blank. A column missing from a row reads as an
                                // empty string, and the first cell with a matching column id wins.
                                if (cellValues.isEmpty() || cellValues.all { it.isBlank() }) null
                                else TableRow(
                                    id = "row_$index",
                                    cells = cellValues.map { TableCell(CellText(it)) }
                                )
                            }
                        } else {
                            emptyList()
                        }

                        // The table is visible unless it has no body rows and its display mode is
                        // HIDE. Example: an empty table in any other mode is still shown, with
                        // only its header.
                        val hasRows = bodyRows.isNotEmpty() || field.displayMode != DisplayMode.HIDE
                        // When the label is blank, the field name is used as both the alias and
                        // the table title.
                        val title = field.label.ifBlank { field.name }
                        // A minRows of zero or less is passed as null.
                        TableField(
                            id = field.id,
                            alias = title,
                            dataTable = DataTable(
                                title = title,
                                header = headerRow,
                                rows = bodyRows,
                                minRows = field.minRows.takeIf { it > 0 }
                            ),
                            visibleToUser = hasRows
                        )
                    }
                }
                result += entry
            }
        }
        return result
    }

    /**
     * Assembles the whole screen. Signature fields, camera sections and map sections are appended
     * to the items, and validity and both saves are then computed over that combined list.
     * buildSave therefore sees every element that is shown.
     */
    suspend fun buildUiModel(
        types: FormEngineTypes,
        items: List<FormItem>,
        container: PbFeatureContainer,
        isEditing: Boolean,
        attachments: FormAttachmentDtos,
        showHeadline: Boolean,
        headline: String,
        isSigning: Boolean,
        cameraEnabled: Boolean,
    ): FormUiModel {
        // Only the caller's items are checked, because the appended sections do not exist yet. A
        // pre-check signing form counts as editable even when none of its inputs are.
        val hasEditable = if (types !is FormEngineTypes.PreCheckSigning) {
            items.filterIsInstance<FormInput>().firstOrNull { it.isEditable } != null
        } else {
            true
        }

        // Signature texts appear only for signable types. They are read from the container's
        // attributes and looked up in its list helpers.
        val signatureFields = buildSignatureFields(types.isSignable, container.attributes, container.listHelpers)
        // hasEditable becomes the second argument of the camera section's new-attachment button.
        val sections = buildSections(types, container.pbAttachment, attachments.formAttachments, hasEditable, cameraEnabled)
        val sectionAttachments = container.sectionAttachments
        val mapAttachments = attachments.mapAttachments
        // The container's section attachments are the existing map images. The DTO map attachments
        // are the newly taken ones.
        val deviationSections = buildDeviationSections(types, hasEditable, mapAttachments, sectionAttachments)

        // The concatenation order is the display order: fields, then signatures, then camera
        // images, then map sections.
        val allItems = items + signatureFields + sections + deviationSections

        // The form is valid when no input is missing a required value or has failed validation.
        val formValid = allItems.filterIsInstance<FormInput>().firstOrNull {
            // Hidden, optional or read-only inputs never count as missing. Any input whose status
            // is not AllGood makes the form invalid even when it is hidden; for example, a hidden
            // input with an error status still blocks validity.
            val missingRequired = !it.isHidden && it.isRequired && it.isEditable && it.isEmpty
            val notValid = it.status != AllGood
            missingRequired || notValid
        } == null

        // buildSave returns null only for a map feature that is not saveable. That null later
        // suppresses the save-and-validate button.
        val saveResult: Save? = buildSave(types, allItems, container, formValid)
        // The result is built before the read-only check, so buildSave runs even for read-only
        // forms and is then discarded.
        val save = if (!types.isReadOnly) saveResult else null

        // A plain save is offered for features unless the edit config disables it.
        val justSaveResult = if ((types !is FormEngineTypes.Deviation || !types.isEditingSignedFeature) &&
            types !is FormEngineTypes.PreCheckSigning
        ) {
            // Just-save is not offered for a deviation editing a signed feature or for pre-check
            // signing. The edit config must also enable it.
            val editConfig = container.editConfig
            if (editConfig.isJustSaveEnabled &&
                (editConfig.justSaveMode != "saveOnlyEnabledWhenFormInvalid" || !formValid)
            ) {
                // With the mode "saveOnlyEnabledWhenFormInvalid", just-save is offered only while
                // the form is invalid. Any other mode offers it whenever just-save is enabled.
                val featureId = container.featureId
                val formId = types.formId
                val formVersion = types.formVersion
                val layerId = container.layerId
                // Just-save is always built as a plain Feature type from the form's id and version
                // and the container's feature and layer. Even for a deviation or forest fire it
                // therefore yields a FeatureSave without a confirmation dialog.
                buildSave(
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
        // Read-only forms get no just-save, matching the save result above.
        val justSave = if (!types.isReadOnly) justSaveResult else null

        // The type-specific titles in resolveHeadline take priority over the caller's headline
        // flag and text.
        val toolbar: Toolbar = resolveHeadline(types, showHeadline, headline, hasEditable)

        // The button exists only when a save exists. isSigning is passed as resolveStatus's
        // canValidate.
        val saveAndValidateButton: SaveAndValidateButton? = if (save == null) {
            null
        } else {
            // isEditing, hasEditable and isSigning all feed the validated state and the texts of
            // the button.
            resolveStatus(types, formValid, save, isEditing, hasEditable, isSigning)
        }

        val justSaveButton = if (justSave == null) {
            null
        } else {
            // The just-save button's second argument is always true, whatever the form's validity.
            JustSaveButton(client.getString(SharedStrings.justSaveLabel), true, justSave)
        }

        // The text is fetched on every call but is used only for an invalid map feature.
        val invalidMessageText = client.getString(FormStrings.mapFeatureInvalidMessage)
        val invalidMessage = if (types is FormEngineTypes.MapFeature && !formValid) invalidMessageText else null

        // Map features tell the user which parts of the feature cannot be edited.
        val editHint = if (types !is FormEngineTypes.MapFeature) {
            null
        } else {
            val canEditGeometry = container.editConfig.canEditGeometry
            val canEditAttributes = container.editConfig.canEditAttributes
            // Both parts editable gives no hint, and both locked gives the read-only hint.
            // Otherwise the hint names whichever part is locked.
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

        // Positional arguments, so their order must follow the FormUiModel constructor.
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

    // Suspending helpers that work out the toolbar headline and the texts of the
    // save-and-validate button.
    private suspend fun resolveHeadline(
        formType: FormEngineTypes,
        showHeadline: Boolean,
        projectName: String,
        hasEditable: Boolean,
    ): Toolbar =
        when {
            // Deviation and pre-check signing titles come from the pbFieldIds lookup for the
            // type's orgNum, with no subtitle.
            formType is FormEngineTypes.Deviation ->
                Toolbar(title = pbFieldIds.fetchValue(formType.orgNum))

            // The test engine title is a fixed, non-localized literal.
            formType is TestEngine ->
                Toolbar(title = "Test Engine")

            formType is FormEngineTypes.PreCheckSigning ->
                Toolbar(title = pbFieldIds.fetchValue(formType.orgNum))

            // The type-specific cases above take priority over showHeadline. A deviation,
            // test or pre-check form always gets its fixed title here.
            showHeadline ->
                if (hasEditable) {
                    // With editable inputs the subtitle uses the headline text; a form without
                    // editable inputs uses the title text instead.
                    Toolbar(
                        title = projectName,
                        subtitle = client.fetchText(Res.Strings.headlineKey)
                    )
                } else {
                    Toolbar(
                        title = projectName,
                        subtitle = client.fetchText(Res.Strings.titleKey)
                    )
                }

            else ->
                Toolbar(
                    title = projectName,
                    subtitle = client.fetchText(Res.Strings.fallbackHeadlineKey)
                )
        }

    /**
     * Works out the header, the status line and the validated flag of the save-and-validate
     * button. canValidate receives buildUiModel's isSigning.
     */
    private suspend fun resolveStatus(
        formType: FormEngineTypes,
        formValid: Boolean,
        formData: Save,
        isEditing: Boolean,
        hasEditable: Boolean,
        canValidate: Boolean,
    ): SaveAndValidateButton {

        // False only for a deviation save type that has no signing role yet.
        val hasDeviationSign =
            if (formData.saveType is DeviationSave) {
                // Smart cast to DeviationSave lets signWithRole be read here.
                formData.saveType.signWithRole != null
            } else {
                // Types other than a deviation never block validation through a signing role.
                true
            }

        // All five conditions must hold. A deviation save type without a signing role keeps the
        // button unvalidated even when valid, being edited, with editable inputs and allowed to validate.
        val isValidated =
            formValid && isEditing && hasEditable && canValidate && hasDeviationSign

        // A form without editable inputs can never be validated, so the second branch catches
        // every read-only form. The type's own headline and subHeadline override the default texts
        // when set.
        val header =
            if (isValidated) {
                formType.headline ?: client.fetchText(Res.Strings.placeholderKey)
            } else if (!hasEditable) {
                client.fetchText(ErrorFactory.missingFieldKey)
            } else {
                formType.subHeadline ?: client.fetchText(Res.Strings.signKey)
            }

        val statusText =
            when {
                // The first matching case wins. A validated type other than a deviation or forest
                // fire passes every guard below, because canValidate, formValid and isEditing all
                // hold, and so ends at the empty else.
                isValidated && formType is FormEngineTypes.Deviation -> ""
                isValidated && formType is FormEngineTypes.ForestFire ->
                    client.fetchText(ErrorFactory.forestFireKey)

                // The hidden check for the orgNum comes first. The two role cases after it
                // together cover every remaining deviation, so a deviation that cannot validate
                // never reaches the invalid or not-editing texts.
                !canValidate && formType is FormEngineTypes.Deviation && !pbFieldIds.isVisible(formType.orgNum) ->
                    client.fetchText(ErrorFactory.hiddenKey)

                !canValidate && formType is FormEngineTypes.Deviation && formType.isHarvester ->
                    client.fetchText(ErrorFactory.harvesterKey)

                !canValidate && formType is FormEngineTypes.Deviation && !formType.isHarvester ->
                    client.fetchText(ErrorFactory.deviationKey)

                // Reached only when validation was not blocked for a deviation. An invalid form then
                // gets the unnamed text before the editing check.
                !formValid ->
                    client.fetchText(ErrorFactory.unnamedKey)

                // A valid form that is not being edited shows the status text.
                !isEditing ->
                    client.fetchText(Res.Strings.statusKey)

                else -> ""
            }

        // The Save object is carried by the button so it can be submitted as built.
        return SaveAndValidateButton(header, statusText, isValidated, formData)
    }

    /**
     * Builds the save result for the kind of form being edited. Deviations that need signing and
     * forest fires also get the texts of a confirmation dialog. Returns null for a map feature
     * that can't be saved.
     */
    private suspend fun buildSave(
        types: FormEngineTypes,
        list: List<FormElement>,
        container: PbFeatureContainer,
        flag: Boolean
    ): Save? {
        // Picks the save type and optional confirmation for each form type. A forest fire always
        // gets a confirm/cancel dialog, while test engine, feature, pre-check signing and
        // view-model saves get none. A view-model form saves with the container's collection and
        // global ids instead of ids from the type.
        return when (types) {
            is FormEngineTypes.Deviation -> {
                // Blank initials mean no signing mode. Harvesters use the InitialsP attribute and
                // forwarders InitialsF, and both fall back to the "sign" attribute. When no
                // matching attribute is found, the mode is null even though initials exist.
                val signMode: SignMode? = types.initials.takeIf { it.isNotBlank() }?.let { initials ->
                    if (types.signAsHarvester) {
                        findInitialsPId(container.pbFields)?.let { SignAsHarvester(it, initials) }
                    } else {
                        findInitialsFId(container.pbFields)?.let { SignAsForwarder(it, initials) }
                    }
                }
                // Positional arguments; their order must follow the DeviationSave constructor.
                val saveType = DeviationSave(
                    container.collectionId,
                    types.deviationId,
                    types.deviationType,
                    container.globalId,
                    signMode,
                    types.signAsHarvester,
                    types.isEditingSignedFeature
                )
                // The sign dialog appears only when the deviation type is both not exempt and
                // requires a signature. Its title depends on the signing role, while the message
                // and buttons are the same for both roles.
                val confirmIntent = if (!pbFieldIds.isExempt(types.deviationType) &&
                    pbFieldIds.requiresSignature(types.deviationType)
                ) {
                    val title = if (types.signAsHarvester) {
                        stringProvider.getString(FormRes.string.deviation_sign_harvester_title)
                    } else {
                        stringProvider.getString(FormRes.string.deviation_sign_forwarder_title)
                    }
                    ConfirmIntent(
                        title,
                        stringProvider.getString(FormRes.string.deviation_sign_message),
                        stringProvider.getString(CommonRes.string.sign),
                        stringProvider.getString(CommonRes.string.cancel)
                    )
                } else {
                    null
                }
                // Only this branch and the forest fire branch pass a ConfirmIntent; the others use
                // the four-argument form.
                Save(saveType, list, container, flag, confirmIntent)
            }

            is FormEngineTypes.ForestFire -> Save(
                ForestFireSave(types.orderId, types.orgNum),
                list,
                container,
                flag,
                ConfirmIntent(
                    stringProvider.getString(FormRes.string.forest_fire_title),
                    stringProvider.getString(FormRes.string.forest_fire_message),
                    stringProvider.getString(CommonRes.string.confirm),
                    stringProvider.getString(CommonRes.string.cancel)
                )
            )

            is TestEngine -> Save(TestEngineSave, list, container, flag)

            is FormEngineTypes.Feature -> Save(
                FeatureSave(types.collectionId, types.globalId),
                list,
                container,
                flag
            )

            is FormEngineTypes.PreCheckSigning -> Save(
                PreCheckSigningSave(
                    types.collectionId,
                    types.globalId,
                    types.deviationId,
                    types.deviationType,
                    types.role
                ),
                list,
                container,
                flag
            )

            is FormEngineTypes.FromViewModel -> Save(
                FeatureSave(container.collectionId, container.globalId),
                list,
                container,
                flag
            )

            is FormEngineTypes.MapFeature -> {
                // A map feature that cannot be saved yields null, which leaves the form without a
                // save-and-validate button.
                if (types.isSaveable) {
                    Save(FeatureSave(types.collectionId, types.globalId), list, container, flag)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Builds a single- or multi-choice text input. The summary text combines free text with the
     * selected choices.
     */
    private suspend fun createChoiceField(
        formField: FormField,
        formValue: String?,
        flag: Boolean,
        editable: Boolean,
        highlight: Boolean
    ): StringInput {
        // The field's own options win. The list options are used only when the field has no
        // options.
        val choices = formField.options.ifEmpty { formField.listOptions }

        val separator = formField.choiceSeparator
        // An empty separator is passed as null, along with the codes of the available choices.
        val value = parseFormValue(formValue, separator.takeIf { it.isNotEmpty() }, choices.map { it.code })
        val selectedValues = getValues(value)

        // The fourth argument marks each option whose code appears among the parsed values.
        val fieldChoices = choices.map { Choice(it.name, it.code, it.isSelected, selectedValues.contains(it.code), it.isSolo) }

        val freetextString = value.freeText
        val choiceOptions = fieldChoices.filter { it.selected }
        // Example: free text "Wet" with two selected choices whose texts are "A" and "B" gives
        // "Wet. A. B". With no free text the result is just "A. B".
        val choiceString = choiceOptions.joinToString(". ") { it.toChoiceText() }
        val summaryText =
            if (freetextString != null && choiceString.isNotEmpty()) freetextString + ". " + choiceString
            else (freetextString ?: choiceString)

        // This is true only when list options exist, even if the field's own options are the ones
        // shown. It feeds both the values-from-list flag and the radio decision.
        val showOpts = formField.listOptions.isNotEmpty()
        // A non-empty separator means several values may be chosen, joined by that separator.
        val kind = when {
            formField.choiceSeparator.isNotEmpty() -> ManyChoiceType(formField.choiceSeparator)
            else -> OneChoiceType
        }
        // A blank summary is shown as a fixed text instead
        val freetext = if (summaryText.isBlank()) client.getString(SharedStrings.emptyChoiceText) else summaryText

        // hardRequired receives buildRows' hasValue flag. Radio example: single choice, three list
        // options, one name over 13 characters gives no sheet. The same options taken from the
        // field's own list with no list options force a sheet. notSet is true only for an empty
        // summary, and Choices is null when there are no choices.
        val field = StringInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isRequired(formField),
            requestHidden = isUserField(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            value = value,
            needPreCheck = highlight,
            valuesFromStaalis = showOpts,
            hintMessage = visibleNote(formField),
            choices = Choices(
                // Only a short single-choice list without several long names may be shown as radios
                mustUseSheet = kind is ManyChoiceType || fieldChoices.size > 3 ||
                    !(showOpts && fieldChoices.filter { it.name.length > 13 }.count() <= 1),
                type = kind,
                choiceList = fieldChoices,
                choicesText = freetext,
                notSet = summaryText.isEmpty(),
            ).takeIf { fieldChoices.isNotEmpty() }
        )

        return field
    }

    /**
     * valuesFromStaalis is false when the reference, its metadata or the preset flag is missing.
     * The decimal text is given as the error message.
     */
    private suspend fun createFloatField(formField: FormField, value: Double?, flag: Boolean, editable: Boolean, highlight: Boolean): FloatInput =
        FloatInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isRequired(formField),
            requestHidden = isUserField(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            errorMessage = client.getString(FormStrings.decimalFieldText),
            value = value,
            needPreCheck = highlight,
            valuesFromStaalis = formField.reference?.metadata?.isPreset ?: false,
            hintMessage = visibleNote(formField),
        )

    /**
     * Same shape as the float input, but with the integer error text and a Long value.
     */
    private suspend fun createIntegerField(formField: FormField, longValue: Long?, flag: Boolean, editable: Boolean, highlight: Boolean): IntegerInput =
        IntegerInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isRequired(formField),
            requestHidden = isUserField(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            errorMessage = client.getString(FormStrings.integerFieldText),
            value = longValue,
            needPreCheck = highlight,
            valuesFromStaalis = formField.reference?.metadata?.isPreset ?: false,
            hintMessage = visibleNote(formField),
        )

    /**
     * The formatted string is produced by context only when a date is present. A null date leaves
     * both the value and the text null.
     */
    private suspend fun createDateField(formField: FormField, dateLong: Long?, flag: Boolean, editable: Boolean, highlight: Boolean): DateInput =
        DateInput(
            modelId = formField.id,
            key = formField.key,
            label = formField.label,
            requestActive = isRequired(formField),
            requestHidden = isUserField(formField),
            hardRequired = flag,
            accessState = accessMode(formField, editable),
            dateLong = dateLong,
            formatedString = dateLong?.let { context.formatDate(it) },
            errorMessage = client.getString(FormStrings.dateFieldText),
            needPreCheck = highlight,
            hintMessage = visibleNote(formField),
        )

    /**
     * Resolves form fields into form engine input models.
     */
    private suspend fun FormField.buildBooleanEntry(
        value: Long?,
        showMandatory: Boolean,
        editable: Boolean,
        propertyAuto: Boolean
    ): BooleanInput {
        val id = this.id
        // The name is read before the local propertyName declared on the next line shadows the
        // receiver's property. From then on, propertyName means uniqueTag.
        val displayName = propertyName
        val propertyName = uniqueTag
        // The local required flag comes from the presence of requirement, whereas isDisabled and
        // the "don't know" option use the field's isRequired flag.
        val isRequired = requirement != null
        val disabled = isRequired(this)
        val hidden = isUserField(this)
        val access = resolveAccessMode(editable)
        val selectOptions = mutableListOf<BooleanItem>()
        val yesLabel = client.getString(ResFormStrings.tr_yes)
        // Yes is selected only for 1 and no only for 0. Any other number, for example 2, selects
        // nothing; for an optional field "don't know" is not selected either, because the value is
        // not null.
        selectOptions.add(BooleanItem(yesLabel, value == 1L, 1))
        val noLabel = client.getString(ResFormStrings.tr_no)
        selectOptions.add(BooleanItem(noLabel, value == 0L, 0))
        // The field's isRequired flag decides this, not the requirement checked above.
        if (!isRequired(this)) {
            val dontKnowLabel = client.getString(ResFormStrings.tr_i_dont_know)
            // The "don't know" option carries a null value and is selected when value is null; it
            // is offered only for optional fields, so a required field with no value shows neither
            // yes nor no as selected.
            selectOptions.add(BooleanItem(dontKnowLabel, value == null, null))
        }
        // The note is returned only when it is non-blank and marked visible; otherwise notes is
        // null.
        val notesContent = visibleNote()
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

    /**
     * Builds a decimal text input whose number of decimal positions comes from the field's name.
     */
    private suspend fun FormField.buildDecimalEntry(
        value: String?,
        showMandatory: Boolean,
        editable: Boolean,
        propertyAuto: Boolean
    ): DecimalInput {
        // Digits after the last "_decimal" in the name give the decimal positions, default 2.
        val decimalPlaces = propertyName
            .lowercase()
            .substringAfterLast("_decimal")
            .filter { it.isDigit() }
            .toIntOrNull() ?: 2

        val id = this.id
        // The same shadowing as in the boolean builder: displayName keeps the receiver's
        // propertyName, and the local propertyName then holds uniqueTag.
        val displayName = propertyName
        val propertyName = uniqueTag
        // The unit is a single localized text, the same for every decimal field.
        val unit = client.getString(SharedResStrings.unit_name)
        val disabled = isRequired(this)
        val hidden = isUserField(this)
        val access = resolveAccessMode(editable)
        val validationText = visibleNote()
        // Negative numbers are disallowed when the settings or number format are missing.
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

    /**
     * Builds a yes/no input where yes carries a timestamp. There is no "don't know" option and no
     * requirement check.
     */
    private suspend fun FormField.buildTimestampEntry(
        value: Long?,
        showMandatory: Boolean,
        editable: Boolean,
        propertyAuto: Boolean
    ): BooleanDateInput {
        val id = this.id
        val displayName = propertyName
        val propertyName = uniqueTag
        val disabled = isRequired(this)
        val hidden = isUserField(this)
        val access = resolveAccessMode(editable)
        val selectOptions = mutableListOf<BooleanItem>()
        val yesLabel = client.getString(ResFormStrings.tr_yes)
        // Yes carries the stored date, so saving unchanged keeps it; with none, the time the options
        // are built.
        selectOptions.add(BooleanItem(yesLabel, value != null, value ?: Date().getTime()))
        val unavailableLabel = client.getString(ResFormStrings.tr_no)
        // No is selected exactly when no value exists. Example: a stored 1_700_000_000_000 selects
        // yes carrying it, while null selects no.
        selectOptions.add(BooleanItem(unavailableLabel, value == null, null))
        val notesContent = visibleNote()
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

    // Header and text fields for the harvester's and the forwarder's signature.
    private suspend fun buildSignatureFields(
        showSignatures: Boolean,
        attributeList: AttributeList,
        codeList: CommonListHelpers
    ): List<FormElement> {
        // Non-signable forms get no signature elements at all.
        if (!showSignatures) return emptyList()

        val fields = mutableListOf<FormElement>()

        // The harvester id comes from InitialsP, or "sign" when that attribute is absent. The text
        // shown is the label of the list entry with that code. When only "sign" exists, both the
        // harvester and the forwarder blocks show the same label.
        val initialsPId = findInitialsPId(attributeList)
        val initialsPText = initialsPId?.let {
            codeList.entries().find { item -> item.code() == it }?.label()
        }
        // The harvester block needs both an id and a non-blank label.
        if (initialsPId != null && !initialsPText.isNullOrBlank()) {
            val signatureTitle = client.getString(
                SignatureStringGetters.signatureTitle(
                    FormResStrings.instance
                )
            )
            // The role title is lowercased and appended to the signature title, separated by a
            // space.
            val roleTitle = client.getString(
                FormStringGetters.harvesterTitle(
                    FormResStrings.instance
                )
            ).lowercase()
            fields.add(
                SubHeader(
                    id = "signature_header_harvester",
                    title = "$signatureTitle $roleTitle",
                    description = ""
                )
            )
            fields.add(CustomText(
                id = "harvester_id",
                value = initialsPText
            ))
        }

        val initialsFId = findInitialsFId(attributeList)
        val initialsFText = initialsFId?.let {
            codeList.entries().find { item -> item.code() == it }?.label()
        }
        // The forwarder block needs an id and a non-empty label.
        if (initialsFId != null && !initialsFText.isNullOrEmpty()) {
            val signatureTitle = client.getString(
                SignatureStringGetters.signatureTitle(
                    FormResStrings.instance
                )
            )
            val roleTitle = client.getString(
                FormStringGetters.forwarderTitle(
                    FormResStrings.instance
                )
            ).lowercase()
            fields.add(
                SubHeader(
                    id = "signature_header_forwarder",
                    title = "$signatureTitle $roleTitle",
                    description = ""
                )
            )
            fields.add(CustomText(
                id = "forwarder_sign",
                value = initialsFText
            ))
        }

        return fields
    }

    /**
     * Uses the first attribute named exactly "InitialsP". When that gives no value, it falls back
     * to the "sign" attribute.
     */
    private fun findInitialsPId(attributeList: AttributeList): Int? {
        return attributeList.attributes().find { it.name() == "InitialsP" }?.intValue()
            ?: findSignId(attributeList)
    }

    /**
     * The same lookup for "InitialsF", with the same fallback to "sign".
     */
    private fun findInitialsFId(attributeList: AttributeList): Int? {
        return attributeList.attributes().find { it.name() == "InitialsF" }?.intValue()
            ?: findSignId(attributeList)
    }


    suspend fun getLocalizedLabel(): String {
        return client.getString(
            CommonStringGetters.localizedLabel(
                CommonStrings.instance
            )
        )
    }

    suspend fun getDefaultTitle(): String {
        return client.getString(
            CommonStringGetters.defaultTitle(
                CommonStrings.instance
            )
        )
    }

    /**
     * Looks the name up through pbFieldIds and appends the lowercased suffix after a space;
     * savedMessage forwards here.
     */
    suspend fun buildDisplayName(name: String): String {
        val namePart = pbFieldIds.lookupName(name)
        val suffix = client.getString(
            CommonStringGetters.displayNameSuffix(
                CommonStrings.instance
            )
        ).lowercase()
        return "$namePart $suffix"
    }

    suspend fun getNoteText(): String {
        return client.getString(
            CommonStringGetters.noteText(
                CommonStrings.instance
            )
        )
    }

    /**
     * The specific exception types are checked first. An expired session reuses the note text. Any
     * other exception uses the message from ErrorMessages, or the generic form error when that
     * gives none.
     */
    suspend fun describeError(e1: Exception): String {
        return when (e1) {
            is SessionExpiredException -> client.getString(
                CommonStringGetters.noteText(
                    CommonStrings.instance
                )
            )
            is ValidationFailedException -> client.getString(
                CommonStringGetters.validationFailedMessage(
                    CommonStrings.instance
                )
            )
            else -> ErrorMessages.fromThrowable(e1) ?: client.getString(
                FormStringGetters.genericErrorMessage(
                    FormResStrings.instance
                )
            )
        }
    }

    /**
     * Builds at most one camera-image section, listing existing pictures before newly taken ones.
     */
    private suspend fun buildSections(
        currentType: FormEngineTypes,
        measure: Measure?,
        tempAttachments: List<TempAttachment>,
        isOwnedTask: Boolean,
        cameraEnabled: Boolean
    ): List<FormElement> {
        val sections = ArrayList<FormElement>()
        
        // There is no section without a measure, when the measure disallows attachments, or when
        // the form type does not support camera images.
        if (measure == null || !measure.allowsAttachments || !currentType.supportsCameraImages) {
            return emptyList()
        }

        val headline = client.getString(Strings.cameraImageSectionTitle)
        val cameraImages = ArrayList<Attachment>()

        // Pictures already stored on the measure are shown by URL and file name.
        measure.attachments.forEach { attachment ->
            cameraImages.add(
                Attachment(
                    attachment.id,
                    ViewExistingPicture(attachment.fileUrl, attachment.fileName, attachment.id),
                    null,
                )
            )
        }

        // Pictures taken in this session are shown from their local file path, after the stored
        // ones.
        tempAttachments.forEach { tempAttachment ->
            cameraImages.add(
                Attachment(
                    tempAttachment.id,
                    ViewNewPicture(tempAttachment.filePath, tempAttachment.id),
                    null,
                )
            )
        }

        // The button takes hasEditable from buildUiModel and starts a picture for the measure's
        // layer and feature.
        val cameraImageButton = NewAttachmentButton(
            client.getString(Strings.cameraImageButtonLabel),
            isOwnedTask,
            TakePicture(measure.layerId, measure.featureId),
        )

        // With the camera disabled, the button is null but the section and its pictures remain.
        sections.add(
            Attachments(
                sectionType = AttachmentType.CameraImage,
                headline = headline,
                items = cameraImages,
                cameraImageButton = cameraImageButton.takeIf { cameraEnabled },
            )
        )

        return sections
    }

    /**
     * Builds the map-section image section for deviation forms.
     */
    private suspend fun buildDeviationSections(
        currentType: FormEngineTypes,
        isOwnedTask: Boolean,
        tempAttachments: List<TempMapSectionImage>,
        mapSectionImages: List<MapSectionImage>,
    ): List<FormElement> {
        val sections = ArrayList<FormElement>()

        // Types that do not support map sections return before anything is built.
        if (!currentType.supportsMapSections) {
            return emptyList()
        }

        // Only deviations carry map section images; other types yield an empty list.
        if (currentType is Deviation) {
            // Existing images come from the container's section attachments and are listed before
            // the newly taken ones.
            val existingImages = mapSectionImages.map { image ->
                Attachment(
                    image.id,
                    ViewExistingPicture(image.fileUrl, image.fileName, image.id),
                    null,
                )
            }
            val newImages = tempAttachments.map { tempAttachment ->
                Attachment(
                    tempAttachment.id,
                    ViewNewPicture(tempAttachment.filePath, tempAttachment.id),
                    null,
                )
            }

            val headline = client.getString(Strings.mapSectionTitle)
            val items = existingImages + newImages

            // Unlike the camera section, this button is always present, because cameraEnabled is
            // not consulted here. It carries the deviation's orgNum and orderId.
            val cameraImageButton = NewAttachmentButton(
                client.getString(Strings.mapSectionButtonLabel),
                isOwnedTask,
                TakeMapSectionImage(currentType.orgNum, currentType.orderId),
            )

            sections.add(
                Attachments(
                    sectionType = AttachmentType.MapSection,
                    headline = headline,
                    items = items,
                    cameraImageButton = cameraImageButton,
                )
            )
        }
        return sections
    }

    suspend fun loadPrimaryLabel(): String {
        return client.getString(Strings.primaryLabel)
    }

    suspend fun loadSecondaryLabel(): String {
        return client.getString(Strings.secondaryLabel)
    }

    // The generic form error, the text describeError falls back to
    suspend fun genericError(): String = client.getString(FormStringGetters.genericErrorMessage(FormResStrings.instance))

    // The names FormMapLambda (as FormUiMapper) and FormEngineRepository (as messages) use for these jobs
    suspend fun mapFields(feature: PbFeatureContainer, userInputs: List<UserInput>, editable: Boolean) =
        buildRows(feature, userInputs, editable)

    /**
     * Forwards every argument unchanged to buildUiModel.
     */
    suspend fun map(
        types: FormEngineTypes, items: List<FormItem>, container: PbFeatureContainer, isEditing: Boolean,
        attachments: FormAttachmentDtos, showHeadline: Boolean, headline: String, isSigning: Boolean, cameraEnabled: Boolean,
    ) = buildUiModel(types, items, container, isEditing, attachments, showHeadline, headline, isSigning, cameraEnabled)

    /**
     * The loading message is the localized label from getLocalizedLabel.
     */
    suspend fun loadingMessage() = getLocalizedLabel()

    suspend fun savedMessage(name: String) = buildDisplayName(name)

    /**
     * Forwards to describeError, which maps the exception type to a text.
     */
    suspend fun errorMessage(e: Exception) = describeError(e)

    // Required fields fill the inputs' required slot.
    private fun isRequired(field: FormField) = field.isRequired

    private fun visibleNote(field: FormField) = field.visibleNote()

    /**
     * Receiver-style form of accessMode, used by the extension builders.
     */
    private fun FormField.resolveAccessMode(editable: Boolean) = accessMode(this, editable)

    private fun getValues(value: DisplayText) = value.getValues()

    companion object {
        // Editable only when the field itself allows editing and editing is requested.
        private fun accessMode(field: FormField, editable: Boolean): FieldState =
            if (field.canEdit() && editable) FieldState.Editable else FieldState.ReadOnly

        // A present user input decides alone, and a non-Long value gives null rather than falling
        // back to the snapshot. The stored long is used before the stored double. The double is
        // truncated toward zero, so 2.7 gives 2 and -2.7 gives -2.
        private fun resolveMillis(user: UserInput?, field: FieldSnapshot?): Long? {
            if (user != null) {
                val userInput = user.value
                return if (userInput is Long) userInput else null
            }
            if (field != null) {
                val calc = field.longValue
                if (calc != null) {
                    return calc
                }
            }
            if (field != null) {
                val calc = field.doubleValue
                if (calc != null) {
                    return calc.toLong()
                }
            }
            return null
        }

        // Keys starting with "_" (and missing keys) are internal.
        private fun isUserField(field: FormField): Boolean {
            // Example: key "depth" gives true, while "_id" and a null key both give false.
            return !(field.key?.startsWith("_") ?: true)
        }

        private fun isEditable(field: FormField): Boolean {
            return !field.isReadOnly
        }

        // The field's note, only when it is not blank and marked visible.
        private fun FormField.visibleNote(): String? {
            val raw = note
            // Both a non-blank text and the visible flag are required; otherwise the result is
            // null.
            return raw.takeIf { it.isNotBlank() && isNoteVisible }
        }

        private fun findSignId(attributeList: AttributeList): Int? {
            // The shared fallback for both signer lookups, using the first attribute named exactly
            // "sign".
            return attributeList.attributes().find { it.name() == "sign" }?.intValue()
        }
    }
}
