/*
 * Checks FormValues' rules on small fields built in place: how the data type and name suffix
 * choose the FieldType, how formatValue turns a stored snapshot into display text, and how
 * putTypedValue writes an entered string into a snapshot list. Fields default to id 1, the id the
 * snapshots use, so a value is found unless the test gives another id.
 */
package no.callelor.feature.formengine

import java.util.Date
import no.callelor.common.FieldDataType
import no.callelor.common.FieldSnapshot
import no.callelor.common.FormField
import no.callelor.common.StringList
import no.callelor.common.Suggestion
import no.callelor.feature.formengine.flow.MockFormFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules FormValues applies to a field's name, type and stored snapshot. */
class FormValuesTest {

    private fun field(key: String, type: FieldDataType, id: Int = 1) = FormField(key = key, type = type, id = id)

    private fun FormField.shows(snapshot: FieldSnapshot) = FormValues.formatValue(this, listOf(snapshot))

    @Test
    fun `the field type comes from the data type and the name's suffix`() {
        // The name suffix is matched regardless of case and overrides the data type: felt_boolean
        // on INT gives Boolean and pris_decimal02 on STRING gives Decimal. A plain name falls back
        // to the data type's own kind.
        val cases = mapOf(
            field("felt_Boolean_Date", FieldDataType.FLOAT) to FieldType.BooleanDate,
            field("felt_DATE", FieldDataType.FLOAT) to FieldType.Date,
            field("felt", FieldDataType.FLOAT) to FieldType.Float,
            field("felt_boolean", FieldDataType.INT) to FieldType.Boolean,
            field("felt", FieldDataType.INT) to FieldType.Int,
            field("pris_decimal02", FieldDataType.STRING) to FieldType.Decimal,
            field("felt", FieldDataType.STRING) to FieldType.String,
            field("felt", FieldDataType.TABLE) to FieldType.Table,
            field("felt", FieldDataType.STRING_LIST) to FieldType.ReadOnly,
        )
        // The field key is the assertion message, so a failure names its case.
        cases.forEach { (field, type) -> assertEquals(field.key, type, FormValues.resolveFieldType(field)) }
    }

    @Test
    fun `formatValue shows labels, lists and decimals with their precision`() {
        // g sits in both lists and shows Gran, so suggestions are searched first. f is only in
        // listOptions, and b is in neither list, so it is shown as stored.
        val choice = field("art", FieldDataType.STRING).copy(
            suggestions = listOf(Suggestion("g", "Gran")),
            listOptions = listOf(Suggestion("g", "Reserve"), Suggestion("f", "Furu")),
        )
        assertEquals("Gran", choice.shows(FieldSnapshot(1, "g")))
        assertEquals("Furu", choice.shows(FieldSnapshot(1, "f")))
        assertEquals("b", choice.shows(FieldSnapshot(1, "b")))
        // A snapshot with id 2 does not belong to field 1, so the field shows <No value>.
        assertEquals("<No value>", FormValues.formatValue(choice, listOf(FieldSnapshot(2, "g"))))

        assertEquals("a, b", field("liste", FieldDataType.STRING_LIST).shows(FieldSnapshot(1, stringList = StringList(listOf("a", "b")))))
        // The digits after decimal set the places, rounded and written with a comma: decimal3
        // turns 3.14159 into 3,142, a bare decimal gives two places, and non-numeric text stays
        // unchanged.
        assertEquals("3,142", field("pris_decimal3", FieldDataType.STRING).shows(FieldSnapshot(1, "3.14159")))
        assertEquals("3,14", field("pris_decimal", FieldDataType.STRING).shows(FieldSnapshot(1, "3.14159")))
        assertEquals("mye", field("pris_decimal", FieldDataType.STRING).shows(FieldSnapshot(1, "mye")))

        // The mock's read-only text field finds its stored value.
        val mock = MockFormFactory.createMockForm()
        val readOnly = mock.pbFields.fields.first { it.key == "read_only_text_consideration" }
        assertEquals("En string", FormValues.formatValue(readOnly, mock.pbValues.values))
    }

    @Test
    fun `formatValue reads stored dates as seconds or milliseconds and booleans as Ja or No`() {
        val date = field("felt_date", FieldDataType.FLOAT)
        val booleanDate = field("felt_boolean_date", FieldDataType.FLOAT)
        val seconds = 1_700_000_000L
        // A date field reads numberValue as seconds and multiplies it by 1000, while a
        // boolean-date field reads longValue as milliseconds, so both give the same Date. Both
        // sides of the comparison use the default time zone.
        assertEquals(Date(seconds * 1000).toString(), date.shows(FieldSnapshot(1, numberValue = seconds.toDouble())))
        assertEquals(Date(seconds * 1000).toString(), booleanDate.shows(FieldSnapshot(1, longValue = seconds * 1000)))
        assertEquals("Ikke satt", booleanDate.shows(FieldSnapshot(1, numberValue = 0.0)))

        val yesNo = field("felt_boolean", FieldDataType.INT)
        assertEquals("Ja", yesNo.shows(FieldSnapshot(1, longValue = 1L)))
        assertEquals("No", yesNo.shows(FieldSnapshot(1, longValue = 0L)))
    }

    @Test
    fun `putTypedValue keeps one snapshot per field and skips what it cannot store`() {
        val number = field("antall", FieldDataType.INT, id = 1)
        val decimal = field("lengde", FieldDataType.FLOAT, id = 2)
        val values = mutableListOf(FieldSnapshot(1, longValue = 7L), FieldSnapshot(3, "x"))

        FormValues.putTypedValue(values, number, "42")
        // Writing to field 1 drops its old snapshot and appends a new one, so field 3 now comes
        // first.
        assertEquals(listOf(FieldSnapshot(3, "x"), FieldSnapshot(1, longValue = 42L)), values)

        // For a FLOAT field the comma is read as the decimal point.
        FormValues.putTypedValue(values, decimal, "2,5")
        assertEquals(FieldSnapshot(2, numberValue = 2.5), values.last())

        // A copy of the list as it stands. Non-numeric text for an INT field, a TABLE field, a
        // null field and a null value must each leave the list unchanged.
        val before = values.toList()
        FormValues.putTypedValue(values, number, "mange")
        FormValues.putTypedValue(values, field("tabell", FieldDataType.TABLE, id = 4), "rad")
        FormValues.putTypedValue(values, null, "42")
        FormValues.putTypedValue(values, number, null)
        assertEquals(before, values)
    }
}
