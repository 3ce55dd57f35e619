package no.callelor.feature.formengine.access

import no.callelor.common.DisplayMode
import no.callelor.common.FormField
import no.callelor.design.components.table.model.CellText
import no.callelor.design.components.table.model.DataTable
import no.callelor.design.components.table.model.TableCell
import no.callelor.design.components.table.model.TableRow
import no.callelor.design.components.table.model.TextStyle
import no.callelor.feature.formengine.FieldType
import no.callelor.feature.formengine.FormValues
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.ReadOnlyField
import no.callelor.feature.formengine.model.SubHeader
import no.callelor.feature.formengine.model.TableField
import no.callelor.library.feature.common.data.CommonStore

internal class FieldAccessResolver(
    private val context: CommonStore,
    private val validator: PbFieldIds
) {

    /**
     * Builds the form rows of [feature].
     *
     * Fields are grouped by section number. Section `0` comes first, then the sections of the
     * feature's collection in their listed order, then any remaining sections. A section with a
     * non-blank title gets a [SubHeader] before its fields.
     */
    suspend fun buildRows(
        feature: PbFeatureContainer,
        userInputs: MutableList<UserInput>,
        showHidden: Boolean
    ): List<FormRow> {
        val result = mutableListOf<FormRow>()
        // Null when the feature has no collections or none matches its collection name; then no
        // headers are emitted and section order comes from the fields alone.
        val section = feature.pbCollections?.collections?.find { it.name == feature.collectionName }

        // Group fields by section number, keeping first-seen order.
        val sectionGroups = linkedMapOf<Int, MutableList<FormField>>()
        feature.pbFields.fields.forEach { field ->
            sectionGroups.getOrPut(field.section) { mutableListOf() }.add(field)
        }

        val realSectionNumbers = section?.sections?.map { it.number } ?: emptyList()
        val allSectionNumbers = buildList {
            if (sectionGroups.containsKey(0)) add(0)
            // Section 0 was already added above if present; filtering it here keeps it from
            // appearing twice when the collection also lists it.
            addAll(realSectionNumbers.filter { it != 0 })
            // Sections that only appear on fields, such as numbers missing from the collection
            // metadata, still get rendered after the listed ones so no field is dropped.
            addAll(sectionGroups.keys.filter { it !in this })
        }

        allSectionNumbers.forEach { sectionNum ->
            val fields = sectionGroups[sectionNum] ?: return@forEach

            // The header is added only when the collection lists this section, and only once,
            // before its sorted fields.
            section?.sections?.find { it.number == sectionNum }?.let { sectionMeta ->
                if (sectionMeta.title.isNotBlank()) {
                    result += SubHeader(
                        id = sectionMeta.number.toString(),
                        title = sectionMeta.title,
                        description = sectionMeta.description
                    )
                }
            }

            fields.sortedWith(FieldOrderComparator()).forEach { field ->
                val userInput = userInputs.find { it.fieldId == field.id }
                val defaultValue = feature.pbValues.snapshots.find { it.fieldId == field.id }
                val shouldShow = feature.featureFilter.invoke(field, feature.collectionName)
                // Presence of any user input counts as having a value, even if its value does not
                // match the expected type and becomes null below.
                val hasValue = userInput != null

                val entry = when (FormValues.resolveFieldType(field)) {
                    FieldType.Boolean      -> buildMainEntry(field, resolveMillis(userInput, defaultValue), hasValue, showHidden, shouldShow)
                    FieldType.BooleanDate  -> buildTimestampEntry(field, resolveMillis(userInput, defaultValue), hasValue, showHidden, shouldShow)
                    FieldType.Date -> {
                        // User input is used as milliseconds directly; only stored defaults go
                        // through the seconds check.
                        val millis = if (userInput != null) {
                            userInput.value as? Long
                        } else {
                            // Values within ±1e10 are taken as epoch seconds, larger ones as milliseconds.
                            (defaultValue?.doubleValue ?: defaultValue?.longValue?.toDouble())?.let {
                                // A stored zero means no date, so the field starts empty. For
                                // example, 1.7e9 is taken as seconds and becomes 1.7e12 ms, while
                                // 1.7e12 is kept as is.
                                if (it == 0.0) null
                                else if (it > -10_000_000_000.0 && it < 10_000_000_000.0) (it * 1000).toLong()
                                else it.toLong()
                            }
                        }
                        createDateField(field, millis, hasValue, showHidden, shouldShow)
                    }
                    FieldType.Int          -> createIntegerField(field, resolveMillis(userInput, defaultValue), hasValue, showHidden, shouldShow)
                    FieldType.String       -> createChoiceField(field, if (userInput != null) userInput.value as? String else defaultValue?.stringValue, hasValue, showHidden, shouldShow)
                    FieldType.Float        -> createDecimalField(field, if (userInput != null) userInput.value as? Double else defaultValue?.doubleValue, hasValue, showHidden, shouldShow)
                    FieldType.ReadOnly     -> {
                        val formatted = defaultValue?.let { FormValues.formatValue(field, listOf(it)) }
                        ReadOnlyField(field.id, field.label, formatted.orEmpty(), isHiddenName(field))
                    }
                    FieldType.Decimal -> buildDecimalEntry(
                        field,
                        if (userInput != null) userInput.value as? String else defaultValue?.stringValue,
                        hasValue, showHidden, shouldShow
                    )
                    FieldType.Table -> {
                        val tableData = defaultValue?.table
                        val items = tableData?.rows

                        // Column ids and headers come from the field's column descriptors.
                        // Without them, the ids are collected from the row cells and also
                        // serve as headers.
                        val columnIds: List<String> = if (field.columns.isNotEmpty()) {
                            field.columns.map { it.id }
                        } else {
                            if (tableData != null && items != null) {
                                // Column order follows the first appearance of each id across all
                                // rows; distinct keeps a column shared by several rows from
                                // repeating.
                                items.flatMap { it.cells }.map { it.columnId }.distinct()
                            } else {
                                emptyList()
                            }
                        }
                        val columnHeaders: List<String> = if (field.columns.isNotEmpty()) {
                            // A blank header falls back to the column id, so every column gets a
                            // visible heading.
                            field.columns.map { it.header.ifBlank { it.id } }
                        } else {
                            columnIds
                        }

                        val headerRow = TableRow(
                            id = "header",
                            cells = columnHeaders.map { header ->
                                TableCell(CellText(header, TextStyle.BOLD))
                            }
                        )

                        val bodyRows = if (tableData != null && items != null) {
                            items.mapIndexedNotNull { index, row ->
                                val cellValues = columnIds.map { colId ->
                                    row.cells.firstOrNull { it.columnId == colId }?.value.orEmpty()
                                }
                                // Rows whose cells are all blank are dropped, and so is every row
                                // when there are no column ids. Kept rows keep their original
                                // index in their id, so ids can skip numbers.
                                if (cellValues.isEmpty() || cellValues.all { it.isBlank() }) null
                                else TableRow(
                                    id = "row_$index",
                                    cells = cellValues.map { TableCell(CellText(it)) }
                                )
                            }
                        } else {
                            emptyList()
                        }

                        // A table whose field is set to HIDE only counts as having rows when some
                        // body row survived; any other display mode reports rows even when empty.
                        val hasRows = bodyRows.isNotEmpty() || field.displayMode != DisplayMode.HIDE
                        val title = field.label.ifBlank { field.name }
                        TableField(
                            id = field.id,
                            title = title,
                            data = DataTable(
                                title = title,
                                header = headerRow,
                                rows = bodyRows,
                                minRows = field.minRows.takeIf { it > 0 }
                            ),
                            hasRows = hasRows
                        )
                    }
                }
                result += entry
            }
        }
        return result
    }
}
