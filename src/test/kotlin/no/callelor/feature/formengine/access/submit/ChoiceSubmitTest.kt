/*
 * Drives the repository's intent path over the mock feature "test" and checks both the field
 * values it publishes and what a save writes to the host's server. edit() starts collecting
 * repository.process into a state flow that holds the latest successful form, then runs the test
 * block, and always cancels the collector afterwards. Each Form helper sends one intent and then
 * waits for a form in which that field holds the expected value, so the next step starts from the
 * updated field. stored() reads the saved feature back from the server after the edit session has
 * ended.
 */
package no.callelor.feature.formengine.access.submit

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.access.FormEngineRepository
import no.callelor.feature.formengine.model.BooleanChecked
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.StringChange
import no.callelor.feature.formengine.model.StringChoiceClicked
import no.callelor.feature.formengine.model.StringInput
import org.junit.Assert.assertEquals
import org.junit.Test

/** Choice, text and yes/no edits through the repository's edit path over the mock form, and what a feature save stores. */
class ChoiceSubmitTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own host and server.
     */
    private val host = TestHost()

    private class Form(val repository: FormEngineRepository, val latest: MutableStateFlow<FormUiModel?>) {
        // Waits up to 10 000 ms for the first form that is non-null and matches where, and
        // otherwise throws a timeout. The !! cannot fail, because the predicate already rules out
        // null.
        suspend fun form(where: (FormUiModel) -> Boolean = { true }) = withTimeout(10_000) { latest.first { it != null && where(it) }!! }
        fun FormUiModel.input(id: Int) = fieldItems.filterIsInstance<FormInput>().first { it.id == id }

        /** Clicks [choice] in the string field [id] as the screen does, with the field as it is now, and waits for [expected]. */
        suspend fun pick(id: Int, choice: String, expected: String?) {
            // The intent carries the field and the choice's solo flag, both read from the latest
            // form, and picking a value not in choiceList throws.
            val field = form().input(id) as StringInput
            val solo = field.choices!!.choiceList.first { it.value == choice }.solo
            repository.handleIntent(StringChoiceClicked(id, choice, solo, field))
            form { it.input(id).value == expected }
        }

        // Like pick, but sends typed text for the field as it stands in the latest form.
        suspend fun type(id: Int, text: String, expected: String?) {
            repository.handleIntent(StringChange(id, text, form().input(id) as StringInput))
            form { it.input(id).value == expected }
        }
    }

    /** Opens the mock feature "test" in a repository joined as a host joins it. */
    private fun edit(block: suspend Form.() -> Unit) = runBlocking {
        val repository = host.repository()
        val latest = MutableStateFlow<FormUiModel?>(null)
        val type = FormEngineTypes.Feature(orderId = "test", globalId = "test", collectionName = "mock")
        // Only ModelSuccess results update latest; any other result is ignored.
        val job = launch { repository.process(type).collect { if (it is ModelSuccess) latest.value = it.data } }
        try {
            Form(repository, latest).block()
        } finally {
            job.cancel()
        }
    }

    /**
     * lastOrNull takes the last stored entry with this id if several are present, and gives null
     * if none is.
     */
    private fun stored(id: Int) = runBlocking { host.server.fetchFeature("mock", "", "test", null) }.pbValues.values.lastOrNull { it.id == id }

    // Mock field ids: 4 required yes/no, 7 yes/no date, 13 one choice, 14 many choices ("^"), 16 many with a solo choice

    @Test
    fun `one choice - a new pick replaces the old, the same pick clears it and typed text replaces the pick`() = edit {
        // A new pick replaces the old one, picking the same choice again clears the field to null,
        // and a typed text is replaced by the next pick.
        pick(13, "Eksempel på forslag 1", "Eksempel på forslag 1")
        pick(13, "Eksempel på forslag 2", "Eksempel på forslag 2")
        pick(13, "Eksempel på forslag 2", null)
        pick(13, "Eksempel på forslag 3", "Eksempel på forslag 3")
        type(13, "Egen tekst", "Egen tekst")
        pick(13, "Eksempel på forslag 1", "Eksempel på forslag 1")
    }

    @Test
    fun `many choices toggle, keep the typed text first and are saved joined by the separator with the numbers and yes-no answers`() {
        edit {
            // Picks are joined by "^" in pick order. Picking 2 again removes it, and typed text
            // goes in front of the remaining picks.
            pick(14, "Eksempel på forslag 2", "Eksempel på forslag 2")
            pick(14, "Eksempel på forslag 4", "Eksempel på forslag 2^Eksempel på forslag 4")
            pick(14, "Eksempel på forslag 2", "Eksempel på forslag 4")
            type(14, "Fri", "Fri^Eksempel på forslag 4")
            pick(16, "Eksempel på forslag 3 (solo)", "Eksempel på forslag 3 (solo)")
            // 0 answers the required yes/no with no; field 7 gets a date in millis.
            repository.handleIntent(BooleanChecked(4, 0))
            repository.handleIntent(BooleanChecked(7, 1_700_000_000_000))
            repository.handleIntent(IntegerChange(1, "5"))
            repository.handleIntent(FloatChange(2, "2.5"))
            // Waits for a form where the last yes/no, date and float edits have landed before
            // taking its save button's intent. A save taken from an earlier form could miss those
            // values.
            repository.handleIntent(form { it.input(4).value == 0L && it.input(7).value != null && it.input(2).value == 2.5 }.saveAndValidateButton!!.intent as Save)
        }
        assertEquals(5L, stored(1)?.longValue)
        assertEquals(2.5, stored(2)?.doubleValue)
        assertEquals("Fri^Eksempel på forslag 4", stored(14)?.stringValue)
        assertEquals("Eksempel på forslag 3 (solo)", stored(16)?.stringValue)
        assertEquals(0L, stored(4)?.longValue)
        // A yes-date is stored in seconds
        assertEquals(1_700_000_000.0, stored(7)?.doubleValue)
    }
}
