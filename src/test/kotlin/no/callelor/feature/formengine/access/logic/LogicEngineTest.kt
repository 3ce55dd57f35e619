/*
 * Checks the logic engine's visibility, set-value, date-offset, validation and disabling rules
 * against the mock form's own field definitions. Each test builds a short list of input rows from
 * the mock's fields by key and runs one engine pass with a fixed clock and a UTC store. It then
 * reads back the row whose id matches that field. The row builders at the bottom copy id, key,
 * label and required from the mock field, so the engine can tie each row to its rules in pbFields.
 * They set inputByUser only when a value is given.
 */
package no.callelor.feature.formengine.access.logic

import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.model.AllGood
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.BooleanItem
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.OnlyText
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.ValidationFailed
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The field logic as the mock form's own rules define it (pages 4–7, 9 and 10). */
class LogicEngineTest {
    /**
     * Every helper looks fields up here by key. A key the mock lacks, or an index past the number
     * of fields with that key, makes the helper throw.
     */
    private val fields = MockFormFactory.createMockForm().pbFields
    /**
     * today and clock must describe the same day. The engine gets the clock, while the date test
     * computes its expectations from today, so changing only one breaks that test.
     */
    private val today = LocalDate.of(2024, 1, 10)
    private val clock = Clock.fixed(Instant.parse("2024-01-10T12:00:00Z"), ZoneOffset.UTC)
    /**
     * Same zone as the clock and as the start-of-day millis the date test builds, so formatDate
     * and the offsets agree on the day.
     */
    private val store = CommonStore(zone = ZoneOffset.UTC)
    /**
     * One engine per test instance, sharing the store and clock above.
     */
    private val engine = LogicEngine(store, clock)

    // Visibility (page 4)

    @Test
    fun `visibility follows the mock's AnyRuleGroup (all) and RuleGroup (any)`() {
        // A lambda, so each assertion gets a fresh row list that differs only in the heltall
        // value; null stands for an unanswered field.
        val rows = { heltall: Long? -> listOf(int("heltall", heltall), string("vis_!=_22"), string("vis_!=_2_and_!=2.2")) }
        assertTrue(visible(apply(rows(null)), "vis_!=_22"))
        assertFalse(visible(apply(rows(22)), "vis_!=_22"))
        assertTrue(visible(apply(rows(2)), "vis_!=_2_and_!=2.2"))
        assertFalse(visible(apply(rows(4)), "vis_!=_2_and_!=2.2"))

        // Each case keeps one value and changes the other. The last case differs from the second
        // only in the text, and that alone hides the field.
        val either = { decimal: Double?, text: String? ->
            listOf(float("desimaltall_value", decimal), string("string_value", text), string("skjul_==_and_=="))
        }
        assertTrue(visible(apply(either(123.123, "Hei og hopp")), "skjul_==_and_=="))
        assertTrue(visible(apply(either(1.0, "Hei og hopp")), "skjul_==_and_=="))
        assertFalse(visible(apply(either(1.0, "Hallo")), "skjul_==_and_=="))
    }

    // Set value (pages 5–7)

    @Test
    fun `set value on ==, missing, exists and field comparison`() {
        // test_setValueIf_boolean is built as an integer row; 0 triggers the set value, while null
        // leaves the target empty.
        val yes = apply(listOf(int("test_setValueIf_boolean", 0), string("test_setValueIf_string")))
        assertEquals("Felt er satt", value(yes, "test_setValueIf_string"))
        val unanswered = apply(listOf(int("test_setValueIf_boolean", null), string("test_setValueIf_string")))
        assertNull(value(unanswered, "test_setValueIf_string"))

        // The mock holds test_setValueIf_missing more than once. n picks the occurrence, and
        // value() must be given the same n, because the id of that occurrence is what is looked
        // up.
        val missing = apply(listOf(string("test_missing"), string("test_setValueIf_missing", n = 0)))
        assertEquals("Felt er ikke satt", value(missing, "test_setValueIf_missing", 0))
        val existing = apply(listOf(string("test_existing", "x"), string("test_setValueIf_missing", n = 1)))
        assertEquals("Felt er satt", value(existing, "test_setValueIf_missing", 1))

        // The target gets its text only when the two referenced fields differ: 1 and 2 set it, 3
        // and 3 leave it null.
        val compare = { min: Long, max: Long ->
            apply(listOf(int("test_validif_ref_min", min), int("test_validif_ref_max", max), string("test_setValueIf_compare_fields")))
        }
        assertEquals("MIN != MAX", value(compare(1, 2), "test_setValueIf_compare_fields"))
        assertNull(value(compare(3, 3), "test_setValueIf_compare_fields"))
    }

    @Test
    fun `set value on valid with setValueIfFalse, and setValuesIf`() {
        // 5 passes test_valid's check and 11 fails it, the same bound as in the min/max test. A
        // failing value still sets a text, the one from setValueIfFalse.
        val valid = { n: Long -> apply(listOf(int("test_valid", n), string("test_setValueIf_valid"))) }
        assertEquals("Feltet over er gyldig og under 10", value(valid(5), "test_setValueIf_valid"))
        assertEquals("Feltet over er ikke gyldig", value(valid(11), "test_setValueIf_valid"))

        // 3 matches neither of the two rules, so the target stays null rather than taking a
        // false-branch text.
        val twoOrFour = { n: Long -> apply(listOf(int("test_valid_2_and_4", n), string("test_setValueIf_valid_2_and_4"))) }
        assertEquals("Feltet over er gyldig (2)", value(twoOrFour(2), "test_setValueIf_valid_2_and_4"))
        assertEquals("Feltet over er gyldig (4)", value(twoOrFour(4), "test_setValueIf_valid_2_and_4"))
        assertNull(value(twoOrFour(3), "test_setValueIf_valid_2_and_4"))
    }

    @Test
    fun `a number of days on a date field is that many days from today`() {
        // The boolean is checked (1), which triggers both offset rules; each date row starts with
        // no value.
        val rows = listOf(boolean("test_date_offset_boolean", 1), date("test_date_offset_180_date"), date("test_date_offset_1_date"))
        val result = apply(rows)
        // Expected value: the fixed day plus 180 days, at 00:00 UTC, as epoch millis.
        val in180 = today.plusDays(180).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        val date = input(result, "test_date_offset_180_date") as DateInput
        assertEquals(in180, date.currentValue)
        // The formatted text must be exactly what the shared store produces for those millis.
        assertEquals(store.formatDate(in180), date.dateFormatted)
        assertEquals(today.plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
            (input(result, "test_date_offset_1_date") as DateInput).currentValue)

        // With the boolean answered 0, the offset rule does not fire and the date stays null.
        val notChecked = apply(listOf(boolean("test_date_offset_boolean", 0), date("test_date_offset_180_date")))
        assertNull((input(notChecked, "test_date_offset_180_date") as DateInput).currentValue)
    }

    // Validation (page 7)

    @Test
    fun `validation by min and max`() {
        // 10 passes and 11 fails, so the max of 10 is inclusive. An unanswered field passes. For
        // test_valid_10, 9 fails and 10 passes, so its min of 10 is inclusive too.
        assertEquals(AllGood, validation(apply(listOf(int("test_valid", 10))), "test_valid"))
        assertTrue(validation(apply(listOf(int("test_valid", 11))), "test_valid") is ValidationFailed)
        assertEquals(AllGood, validation(apply(listOf(int("test_valid", null))), "test_valid"))
        assertTrue(validation(apply(listOf(int("test_valid_10", 9))), "test_valid_10") is ValidationFailed)
        assertEquals(AllGood, validation(apply(listOf(int("test_valid_10", 10))), "test_valid_10"))
    }

    @Test
    fun `validation by expected value against other fields`() {
        // The actual value is expected to be at least the min field. With 5 against 5 it passes;
        // with 3 the failure message names the referenced value 5.
        val single = { min: Long, value: Long -> apply(listOf(int("test_validif_ref_min", min), int("test_validif_actual_value", value))) }
        assertEquals(AllGood, validation(single(5, 5), "test_validif_actual_value"))
        val failed = validation(single(5, 3), "test_validif_actual_value")
        assertEquals(ValidationFailed("Forventet >= 5"), failed)

        // The value must lie between the referenced min 1 and max 9; the values 0 and 10 just
        // outside both fail.
        val multi = { value: Long ->
            apply(listOf(int("test_validif_ref_min", 1), int("test_validif_ref_max", 9), int("test_validif_multi", value)))
        }
        assertEquals(AllGood, validation(multi(5), "test_validif_multi"))
        assertTrue(validation(multi(0), "test_validif_multi") is ValidationFailed)
        assertTrue(validation(multi(10), "test_validif_multi") is ValidationFailed)
    }

    // Disabling (page 10)

    @Test
    fun `disabledIf disables editable fields and enables them again`() {
        // With the boolean on, the editable integer becomes Disabled, but the text row that starts
        // ReadOnly keeps ReadOnly.
        val on = apply(listOf(boolean("deaktiver_boolean", 1), int("deaktivert_heltall", 1), string("deaktivert_tekst", state = FieldState.ReadOnly)))
        assertEquals(FieldState.Disabled, input(on, "deaktivert_heltall").editState)
        assertEquals(FieldState.ReadOnly, input(on, "deaktivert_tekst").editState)

        // The second pass runs over the first pass's output with only the boolean swapped to 0.
        // This shows a Disabled field going back to Editable, not merely a field that was never
        // disabled.
        val off = runBlocking { engine.apply(on.map { if (it is BooleanInput) boolean("deaktiver_boolean", 0) else it }, fields) }
        assertEquals(FieldState.Editable, input(off, "deaktivert_heltall").editState)
    }

    @Test
    fun `a pass without rule changes returns equal rows`() {
        // These rows already hold a hidden field and a set value after one pass. A second pass
        // over that output must give equal rows, so applying the rules again changes nothing.
        val once = apply(listOf(int("heltall", 22), string("vis_!=_22"), int("test_valid", 11), string("test_setValueIf_valid")))
        assertEquals(once, runBlocking { engine.apply(once, fields) })
    }

    /**
     * engine.apply suspends, so each call is run to completion with runBlocking.
     */
    private fun apply(rows: List<FormRow>) = runBlocking { engine.apply(rows, fields) }

    /**
     * Takes the n-th field with this key, since keys may repeat in the mock.
     */
    private fun field(key: String, n: Int = 0) = fields.fields.filter { it.key == key }[n]
    /**
     * Rows are matched by the field's id rather than its key, so repeated keys resolve to the
     * chosen occurrence.
     */
    private fun input(rows: List<FormRow>, key: String, n: Int = 0) = rows.filterIsInstance<FormInput>().first { it.id == field(key, n).id }
    private fun visible(rows: List<FormRow>, key: String) = input(rows, key).visibleToUser
    private fun value(rows: List<FormRow>, key: String, n: Int = 0) = input(rows, key, n).value
    private fun validation(rows: List<FormRow>, key: String) = input(rows, key).validation

    /**
     * inputByUser is true only when a value is given; every other property is fixed, and the row
     * starts Editable and visible.
     */
    private fun int(key: String, value: Long?) = field(key).let {
        IntegerInput(id = it.id, name = it.key, alias = it.label, hintText = "", required = it.isRequired, visibleToUser = true,
            inputByUser = value != null, editState = FieldState.Editable, currentValue = value, highlight = false, notes = null,
            negativeNumbersAllowed = false)
    }

    private fun float(key: String, value: Double?) = field(key).let {
        FloatInput(id = it.id, name = it.key, alias = it.label, hintText = "", required = it.isRequired, visibleToUser = true,
            inputByUser = value != null, editState = FieldState.Editable, currentValue = value, highlight = false, notes = null,
            negativeNumbersAllowed = false)
    }

    /**
     * state lets a test start a row ReadOnly. The text is always wrapped in OnlyText, even when it
     * is null.
     */
    private fun string(key: String, value: String? = null, n: Int = 0, state: FieldState = FieldState.Editable) = field(key, n).let {
        StringInput(id = it.id, name = it.key, alias = it.label, required = it.isRequired, visibleToUser = true,
            inputByUser = value != null, choices = null, editState = state, currentValue = OnlyText(value), highlight = false,
            mustPickValue = false, notes = null)
    }

    private fun date(key: String) = field(key).let {
        DateInput(id = it.id, name = it.key, alias = it.label, required = it.isRequired, visibleToUser = true, inputByUser = false,
            currentValue = null, dateFormatted = null, chooseDateTitle = "", editState = FieldState.Editable, highlight = false,
            notes = null)
    }

    /**
     * checked 1 selects the first item, 0 the second, and null selects neither and leaves
     * inputByUser false; the items carry the values 1 and 0.
     */
    private fun boolean(key: String, checked: Long?) = field(key).let {
        BooleanInput(id = it.id, name = it.key, alias = it.label, multipleChoiceSeparator = false, required = it.isRequired,
            visibleToUser = true, inputByUser = checked != null,
            booleanItems = listOf(BooleanItem("Ja", checked == 1L, 1L), BooleanItem("Nei", checked == 0L, 0L)),
            editState = FieldState.Editable, highlight = false, notes = null)
    }
}
