/*
 * Checks number and date parsing in two ways. The first goes through a repository over the
 * TestEngine mock form, where typed text must come back as field values. The second calls
 * host.valueSubmitter directly, whose submit hands the parsed value to a callback. A bad number is
 * expected to log the message key to host.errors and emit null. An empty text emits null without
 * logging.
 */
package no.callelor.feature.formengine.access.submit

import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.model.DateChange
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalChange
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Test

/** The number and date rules, through the repository's edit path over the mock form and through the submitter itself. */
class FormValueSubmitterTest {

    private val host = TestHost()
    /**
     * host.errors is read after the calls, so it holds every message logged in this test, from
     * either path.
     */
    private val logged = host.errors
    private val submitter = host.valueSubmitter

    /** Opens the mock form in a repository joined as a host joins it, and hands [block] the edit path and the latest form. */
    private fun editMockForm(block: suspend (edit: suspend (FormIntent) -> Unit, form: suspend ((FormUiModel) -> Boolean) -> FormUiModel) -> Unit) =
        runBlocking {
            val repository = host.repository()
            val latest = MutableStateFlow<FormUiModel?>(null)
            // Only successful models become the latest form, and the collector is cancelled in
            // finally, as in ChoiceSubmitTest.
            val job = launch { repository.process(TestEngine()).collect { if (it is ModelSuccess) latest.value = it.data } }
            try {
                block({ repository.handleIntent(it) }) { where ->
                    withTimeout(10_000) { latest.first { it != null && where(it) }!! }
                }
            } finally {
                job.cancel()
            }
        }

    /**
     * reified T lets filterIsInstance keep only inputs of that type; first throws if none has the
     * name.
     */
    private inline fun <reified T : FormInput> FormUiModel.field(name: String) = fieldItems.filterIsInstance<T>().first { it.name == name }

    @Test
    fun `typed numbers come back in the form, and a bad number logs the message and clears the value`() = editMockForm { edit, form ->
        val start = form { true }
        edit(IntegerChange(start.field<IntegerInput>("heltall").id, "42"))
        edit(FloatChange(start.field<FloatInput>("desimaltall").id, "2.5"))
        // The decimal text is typed with a comma and is expected back as the string "3.14".
        edit(DecimalChange(start.field<DecimalInput>("deaktivert_desimal_decimal02").id, "3,14"))

        // The wait is only on the last edit sent. The two other assertions rely on the integer and
        // float edits having been handled by then.
        val typed = form { it.field<DecimalInput>("deaktivert_desimal_decimal02").currentValue != null }
        assertEquals(42L, typed.field<IntegerInput>("heltall").currentValue)
        assertEquals(2.5, typed.field<FloatInput>("desimaltall").currentValue)
        assertEquals("3.14", typed.field<DecimalInput>("deaktivert_desimal_decimal02").currentValue)

        // "4a" does not parse, so the value goes back to null and exactly one message is logged.
        edit(IntegerChange(start.field<IntegerInput>("heltall").id, "4a"))
        form { it.field<IntegerInput>("heltall").currentValue == null }
        assertEquals(listOf("invalidNumberMessage"), logged)
    }

    @Test
    fun `a picked date shows formatted and a cleared date leaves the field empty`() = editMockForm { edit, form ->
        val id = form { true }.field<DateInput>("date_date").id
        // Start of the day three days before the current UTC day, taken from the real clock, in
        // epoch millis.
        val millis = LocalDate.now(ZoneOffset.UTC).minusDays(3).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

        edit(DateChange(id, millis))
        val picked = form { it.field<DateInput>("date_date").currentValue == millis }.field<DateInput>("date_date")
        // The shown text must be what a default CommonStore formats for these millis.
        assertEquals(CommonStore().formatDate(millis), picked.dateFormatted)

        edit(DateChange(id, null))
        val cleared = form { it.field<DateInput>("date_date").currentValue == null }.field<DateInput>("date_date")
        assertEquals(null, cleared.dateFormatted)
    }

    @Test
    fun `only decimal text takes a comma, and integers take no fraction`() = runBlocking {
        // Starts as a non-null marker, so the later null assertions show that the callback really
        // ran with null.
        var emitted: Any? = "none"
        // Only the decimal path accepts a comma, turning "3,5" into "3.5". The float rejects "3,5"
        // and the integer rejects "1.5", which logs two messages in total.
        submitter.submit(DecimalChange(1, "3,5")) { _, value -> emitted = value }
        assertEquals("3.5", emitted)
        submitter.submit(FloatChange(2, "3,5")) { _, value -> emitted = value }
        assertEquals(null, emitted)
        submitter.submit(IntegerChange(3, "1.5")) { _, value -> emitted = value }
        assertEquals(null, emitted)
        assertEquals(listOf("invalidNumberMessage", "invalidNumberMessage"), logged)
    }

    @Test
    fun `an emptied number field clears the value without logging`() = runBlocking {
        // Empty text on each of the three number types emits null, in order, and logs nothing.
        val emitted = mutableListOf<Any?>()
        submitter.submit(DecimalChange(1, "")) { _, value -> emitted += value }
        submitter.submit(FloatChange(2, "")) { _, value -> emitted += value }
        submitter.submit(IntegerChange(3, "")) { _, value -> emitted += value }
        assertEquals(listOf(null, null, null), emitted)
        assertEquals(emptyList<String>(), logged)
    }
}
