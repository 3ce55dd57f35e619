/*
 * Checks how FormMapLambda turns a PbFeatureContainer into a FormUiModel: the order of rows and
 * the kind of each input, read-only lists and tables, form validity, the save button for each form
 * kind, the messages on a map feature, and the signature and attachment items at the end. Every
 * test goes through the form helper, which runs the mapping synchronously over the shared resolver
 * and mock container. The helper lets a test replace the logic pass with a plain list transform.
 * The with and field helpers add fields and values to a copy of the mock, so tests do not change
 * the shared mock through them.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.runBlocking
import no.callelor.common.*
import no.callelor.common.FormField
import no.callelor.common.model.ModelSuccess
import no.callelor.common.model.feature.FeatureModel
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.MapImage
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentDtos
import no.callelor.feature.formengine.flow.attachment.ImageAttachment
import no.callelor.feature.formengine.flow.attachment.MapImageAttachment
import no.callelor.feature.formengine.model.*
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** buildRows and buildUiModel on the mock form, reached through FormMapLambda as the repository joins them. */
class FieldAccessResolverTest {

    /**
     * Each text is the key's own string form, so assertions can compare against names such as
     * signKey or mapFeatureInvalidMessage.
     */
    private val texts = object : FeatureModel {
        override suspend fun getString(key: Any): String = key.toString()
    }
    /**
     * The resolver and PbFieldIds share the same texts, and the resolver gets its own new
     * CommonStore.
     */
    private val resolver = FieldAccessResolver(texts, CommonStore(), PbFieldIds(texts))
    private val mock = MockFormFactory.createMockForm()
    private val none = FormAttachmentDtos(emptyList(), emptyList())

    /** The model FormMapLambda maps [container] to; [items] stands in for the logic pass. */
    private fun form(type: FormEngineTypes = TestEngine(), container: PbFeatureContainer = mock, editable: Boolean = true,
                     attachments: FormAttachmentDtos = none, items: (List<FormItem>) -> List<FormItem> = { it }) = runBlocking {
        // A new FeatureStateStore is built on each call, so no state carries over from one form
        // call to the next. The logic lambda ignores its second argument and applies items to the
        // rows, and the last lambda does nothing. The cast on the result throws if mapping yields
        // anything but ModelSuccess, which fails the test.
        FormMapLambda(FeatureStateStore(), resolver, "test", type, { rows, _ -> items(rows) }, { _, _, _ -> })
            .map(ModelSuccess(container), editable, UserData(UserSessionState.WaitingForUserInput, emptyList()), true, attachments)
    }.let { (it as ModelSuccess).data }

    /**
     * first throws NoSuchElementException when no FormInput has that name, so a missing key fails
     * the test there.
     */
    private fun FormUiModel.input(key: String) = fieldItems.filterIsInstance<FormInput>().first { it.name == key }

    /**
     * Null when the model has no saveAndValidateButton, so assertions on forms without one compare
     * against null.
     */
    private fun FormUiModel.button() = saveAndValidateButton?.let { Triple(it.title, it.subtitle, it.enabled) }

    /**
     * New fields and values come after the container's own, on a copy.
     */
    private fun PbFeatureContainer.with(vararg fields: FormField, values: List<FieldSnapshot> = emptyList()) =
        copy(pbFields = AttributeList(pbFields.fields + fields), pbValues = CommonListHelpers(pbValues.values + values))

    /**
     * Fields default to STRING on page 8 unless a test says otherwise.
     */
    private fun field(key: String, id: Int, type: FieldDataType = FieldDataType.STRING, page: Int = 8) =
        FormField(key = key, type = type, id = id, pageId = page)

    // The optional and read-only inputs only: a form that is valid as it stands
    private val fillable: (List<FormItem>) -> List<FormItem> = { rows -> rows.filter { it !is FormInput || !it.isRequired || !it.isEditable } }

    // A deviation signs by the field named InitialsP
    private val signable = mock.with(field("InitialsP", 9001))
    /**
     * signEnabledText and signDisabledText come back as the button titles in the save-button test.
     */
    private val deviation = FormEngineTypes.Deviation("test", "123", "AB", isHarvester = true, hasMapImageAttachment = true,
        signEnabledText = "Signer", signDisabledText = "Fyll ut")
    /**
     * saveFeatureInFormEngine is left at its default here; one test sets it to true to get a save
     * button.
     */
    private val map = FormEngineTypes.MapFeature(globalId = "test", collectionName = "mock", templateName = "", orderId = "test")

    @Test
    fun `rows come in section order with headers, each field kind as its input`() {
        // Adds one field on page 11 and one on page 0, so the test can see where each section
        // lands in the list.
        val items = form(container = mock.with(field("unlisted", 900, page = 11), field("first", 901, page = 0))).fieldItems
        // Ten SubHeaders, in the order the sections come.
        assertEquals(listOf("Input typer", "Input med verdier", "Tekst med forslag", "Logikk - Synlighet", "Logikk - Set verdi",
            "Logikk - Exist / Missing", "Logikk - Valid", "Skrivebeskyttet", "Logikk - Dato offset", "Deaktivert av logikk"),
            items.filterIsInstance<SubHeader>().map { it.title })
        // Section 0 leads without a header; a section the collection does not list comes after the listed ones
        assertEquals(listOf("first", "unlisted"), listOf(items.first(), items.last()).map { (it as FormInput).name })

        val model = form()
        // Each key maps to the input class expected in the same position, so the two lists must
        // stay the same length and order.
        assertEquals(listOf(IntegerInput::class, FloatInput::class, StringInput::class, BooleanInput::class, DateInput::class,
            BooleanDateInput::class, DecimalInput::class),
            listOf("heltall", "desimaltall", "tekst", "boolean_boolean", "date_date", "Boolean_Date_Boolean_date",
                "deaktivert_desimal_decimal02").map { model.input(it)::class })
        // Two StringInputs share the name tekstforslag_mange; their choice types come out as One
        // and then Many("^").
        assertEquals(listOf(One, Many("^")),
            model.fieldItems.filterIsInstance<StringInput>().filter { it.name == "tekstforslag_mange" }.map { it.choices?.type })
        // The read-only page holds the stored values
        val text = model.input("read_only_text_consideration")
        assertEquals("En string" to FieldState.ReadOnly, text.value to text.state)
        // The stored long value comes back unchanged as the input's value.
        assertEquals(1648771200000L, model.input("read_only_date").value)
        // With allowEdit false, an input that is editable on the default form becomes ReadOnly.
        assertEquals(FieldState.ReadOnly, form(container = mock.copy(editConfig = EditConfig(allowEdit = false))).input("tekst").state)
    }

    @Test
    fun `read-only lists and tables are formatted from the stored values`() {
        // The second column has an empty title, so its header falls back to the column key.
        val table = FormField(key = "tabell", type = FieldDataType.TABLE, id = 902, label = "Tabell", pageId = 8,
            columns = listOf(TableColumn("a", "A"), TableColumn("b", "")))
        // tom is an empty table that shows, and skjult is an empty table with DisplayMode.HIDE
        // that does not.
        val items = form(container = mock.with(
            field("liste", 900, FieldDataType.STRING_LIST), table,
            field("tom", 903, FieldDataType.TABLE), field("skjult", 904, FieldDataType.TABLE).copy(displayMode = DisplayMode.HIDE),
            values = listOf(
                FieldSnapshot(900, stringList = StringList(listOf("en", "to"))),
                FieldSnapshot(902, table = TableValue(listOf(
                    TableRowValue(listOf(TableCellValue("b", "2"), TableCellValue("a", "1"))),
                    TableRowValue(listOf(TableCellValue("a", " "))),
                    TableRowValue(listOf(TableCellValue("b", "4"))),
                ))),
            ),
        )).fieldItems
        // single also proves the STRING_LIST field is the only ReadOnly item on the form.
        assertEquals("en, to", items.filterIsInstance<ReadOnly>().single().currentValue)
        // associateBy keeps the order of the fields, so the visibility list below reads tabell,
        // tom, skjult.
        val tables = items.filterIsInstance<TableField>().associateBy { it.id }
        // Rows store their cells in any order: the first has b before a, the third has only b.
        val data = tables.getValue(902).table
        // The first column shows its title; the second has an empty title, so it shows its key
        // instead.
        assertEquals(listOf("A", "b"), data.header.cells.map { it.content.text })
        // The blank row is dropped; kept rows keep their index and their cells follow the columns
        assertEquals(listOf("row_0" to listOf("1", "2"), "row_2" to listOf("", "4")),
            data.rows.map { row -> row.id to row.cells.map { it.content.text } })
        // An empty table shows (with its message) unless its field hides empty tables
        assertEquals(listOf(true, true, false), tables.values.map { it.visibleToUser })
    }

    @Test
    fun `required inputs and failed validation decide the form's validity`() {
        // The mock holds required inputs left empty, so the form as loaded is invalid.
        assertFalse(form().formValid)
        // read_only_empty_date is required and empty, but read-only, so it does not block
        assertTrue(form(items = fillable).formValid)
        // A failed validation blocks even on a hidden input
        assertFalse(form(items = { rows ->
            fillable(rows).map { if (it is IntegerInput && it.name == "heltall") it.copy(validation = Expected("10"), visibleToUser = false) else it }
        }).formValid)
    }

    @Test
    fun `the save button's state and texts follow the form kind`() {
        // An invalid TestEngine form gives title signKey, subtitle unnamedKey and a disabled
        // button.
        assertEquals(Triple("signKey", "unnamedKey", false), form().button())
        // Once valid, the title becomes placeholderKey, the subtitle is empty and the button is
        // enabled.
        assertEquals(Triple("placeholderKey", "", true), form(items = fillable).button())
        // A valid deviation with an InitialsP field takes signEnabledText as its title.
        assertEquals(Triple("Signer", "", true), form(deviation, signable, items = fillable).button())
        // On the plain mock, which has no InitialsP field and is not filled in, the deviation
        // shows signDisabledText and stays disabled.
        assertEquals(Triple("Fyll ut", "unnamedKey", false), form(deviation).button())
        // A deviation the session may not edit says why
        assertEquals(listOf("harvesterKey", "deviationKey", "hiddenKey"),
            listOf(deviation, deviation.copy(isHarvester = false), deviation.copy(orgNum = "989140108"))
                .map { form(it, signable, editable = false, items = fillable).button()?.second })
        // Without initials there is no signature, so it cannot be signed
        assertEquals(false, form(deviation.copy(signatureId = ""), signable, items = fillable).button()?.third)
        // A forest fire form gives forestFireKey as its subtitle.
        assertEquals(Triple("placeholderKey", "forestFireKey", true), form(FormEngineTypes.ForestFire("test", "123", "Ok"), items = fillable).button())
        // A read-only form and a map feature that the map saves offer no save
        val readOnly = form(deviation.copy(readOnly = true), signable, items = fillable)
        assertNull(readOnly.saveAndValidateButton ?: readOnly.justSaveButton)
        // A map feature with saveFeatureInFormEngine left unset has no save button.
        assertNull(form(map).saveAndValidateButton)
        // With saveFeatureInFormEngine set and the form valid, the button is enabled.
        assertTrue(form(map.copy(saveFeatureInFormEngine = true), items = fillable).button()!!.third)
    }

    @Test
    fun `a map feature shows the invalid message and the edit-lock hints`() {
        // Builds a map form with the two edit-lock flags and returns its topMessage.
        fun hint(geometry: Boolean, attributes: Boolean) =
            form(map, mock.copy(editConfig = EditConfig(canEditGeometry = geometry, canEditAttributes = attributes))).topMessage
        // On an invalid map form the error message is set; once the form is valid it is null.
        assertEquals("mapFeatureInvalidMessage", form(map).errorMessage)
        assertNull(form(map, items = fillable).errorMessage)
        // Both flags on gives no hint, and each flag off gives its own hint. Both off gives the
        // read-only hint.
        assertEquals(listOf(null, "mapFeatureGeometryLockedHint", "mapFeatureAttributesLockedHint", "mapFeatureReadOnlyHint"),
            listOf(hint(true, true), hint(false, true), hint(true, false), hint(false, false)))
    }

    @Test
    fun `signature headers and attachment sections close the form`() {
        // InitialsP holds AB and sign holds CD. A stored map image, kart1, sits on the container.
        val signed = mock.with(field("InitialsP", 9001), field("sign", 9002), values = listOf(FieldSnapshot(9001, "AB"), FieldSnapshot(9002, "CD")))
            .copy(mapSectionAttachments = listOf(MapImage("kart1", "url", "kart1.png")))
        // kart2 is a new map image. The last five items are the four signature items and the
        // attachment section.
        val tail = form(deviation, signed, attachments = FormAttachmentDtos(emptyList(), listOf(MapImageAttachment("kart2", "/tmp/kart2.png"))))
            .fieldItems.takeLast(5)
        // The harvester signs by InitialsP, the forwarder falls back to "sign"
        assertEquals(listOf("signature_header_harvester", "AB", "signature_header_forwarder", "CD"),
            tail.take(4).map { (it as? SubHeader)?.id ?: (it as CustomText).text })
        // The map section is the final item on the form.
        val maps = tail.last() as Attachments
        // The stored image kart1 is listed before the new one, kart2.
        assertEquals(AttachmentType.MapSection to listOf("kart1", "kart2"), maps.sectionType to maps.items.map { it.fileName })
        // A stored image opens as an existing picture and a new one as a new picture; the camera
        // button is enabled.
        assertTrue(maps.items[0].intent is ViewExistingPicture && maps.items[1].intent is ViewNewPicture && maps.cameraImageButton!!.enabled)
        // A feature's camera section lists saved pictures before new ones
        val camera = mock.copy(pbAttachment = Measure(allowsAttachments = true, attachments = listOf(StoredAttachment("gammel", "url", "g.jpg"))))
        // For a Feature form, a new image is passed in alongside the stored one.
        val feature = form(FormEngineTypes.Feature(globalId = "test", collectionName = "mock"), camera,
            attachments = FormAttachmentDtos(listOf(ImageAttachment("ny", "/tmp/ny.jpg")), emptyList())).fieldItems
        assertEquals(listOf("gammel", "ny"), (feature.last() as Attachments).items.map { it.fileName })
        // The same container on a TestEngine form produces no Attachments item.
        assertTrue(form(container = camera).fieldItems.none { it is Attachments })
    }

    @Test
    fun `a stored yes-date stays in the yes item, so saving unchanged keeps it`() {
        // The field id is read from the mock so the snapshot below targets the yes/date field.
        val id = mock.pbFields.fields.first { it.key == "Boolean_Date_Boolean_date" }.id
        // 86_400_000 ms is one day, so this is 400 days before now.
        val stored = System.currentTimeMillis() - 86_400_000L * 400
        // The stored value comes back as the input's value with nothing changed.
        assertEquals(stored, form(container = mock.with(values = listOf(FieldSnapshot(id, longValue = stored)))).input("Boolean_Date_Boolean_date").value)
    }
}
