/*
 * Renders NumericField, DecimalField and DateField alone under MaterialTheme and records the
 * intents they send, with no repository involved. One test wires DecimalField to a real
 * FormValueSubmitter, with a stub FeatureModel and ErrorLog, and copies each parsed value back
 * into the field state as the store would. The date tests rebuild the field from each DateChange,
 * so the widget shows the new value on the next composition.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.feature.FeatureModel
import no.callelor.common.model.log.ErrorLog
import no.callelor.feature.formengine.access.submit.FormValueSubmitter
import no.callelor.feature.formengine.model.DateChange
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalChange
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.IntegerInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The number and date widgets as the field renderer shows them, sending their intents up. */
class NumberAndDateFieldsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * Collected per test instance and compared after the UI is idle.
     */
    private val intents = mutableListOf<FormIntent>()

    /**
     * Positional constructor arguments; the ids 1 to 4 are the ones the expected intents carry.
     */
    private fun integer() = IntegerInput(1, "heltall", "Sett heltall", "Heltall", false, true, false, FieldState.Editable, null, false, notes = null, negativeNumbersAllowed = false)
    private fun float(value: Double? = null) = FloatInput(2, "desimaltall", "Sett desimaltall", "Desimaltall", false, true, false, FieldState.Editable, value, false, notes = null, negativeNumbersAllowed = false)
    private fun decimal() = DecimalInput(3, "desimal_decimal02", "Sett desimal", "Desimal", false, true, false, FieldState.Editable, null, 2, false, notes = null, negativeNumbersAllowed = false)
    /**
     * dateFormatted is the fixed text "valgt" whenever millis is set, so the tests find a set date
     * by that text and an empty one by its title.
     */
    private fun date(state: FieldState = FieldState.Editable, millis: Long? = null) =
        DateInput(4, "date_date", "Sett dato", false, true, false, millis, millis?.let { "valgt" }, "Velg dato", state, false, notes = null)

    /**
     * Reads the text currently in the field, rather than the value the field state holds.
     */
    private fun SemanticsNodeInteraction.editableText() = fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    /** A day button of the date picker: its description names the day of the month, in any locale. */
    private fun day(day: Int) = SemanticsMatcher("day $day") { node ->
        node.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("\\b$day\\b").containsMatchIn(it.text) }
    }

    @Test
    fun `integer, float and decimal fields send their intents with the typed value`() {
        rule.setContent {
            MaterialTheme {
                Column {
                    NumericField(Modifier, integer()) { intents += it }
                    DecimalField(Modifier, float()) { intents += it }
                    DecimalField(Modifier, decimal()) { intents += it }
                }
            }
        }
        // Found in composition order: integer, float, decimal.
        val fields = rule.onAllNodes(hasSetTextAction())
        // "4a2" is expected to arrive as "42", with the letter dropped. The Add button then raises
        // it to 43.
        fields[0].performTextInput("4a2")
        rule.onNodeWithContentDescription("Add").performClick()
        fields[1].performTextInput("2.5")
        // The decimal text keeps its comma and no more places than the field has
        fields[2].performTextInput("3,14159")
        // distinct drops repeated intents, and the subtraction removes the empty-value intents
        // sent on focus, leaving only the typed and stepped values in order.
        rule.runOnIdle {
            assertEquals(
                listOf(IntegerChange(1, "42"), IntegerChange(1, "43"), FloatChange(2, "2.5"), DecimalChange(3, "3,14")),
                // Focusing or leaving a field repeats its value (empty before typing)
                intents.distinct() - listOf(IntegerChange(1, ""), FloatChange(2, ""), DecimalChange(3, "")),
            )
        }
    }

    @Test
    fun `a float field keeps the number as typed while the store holds it, and a bad number clears it`() {
        val logged = mutableListOf<String>()
        // getString returns the key's own text, so the logged message is the key
        // "invalidNumberMessage".
        val submitter = FormValueSubmitter(object : FeatureModel {
            override suspend fun getString(key: Any) = key.toString()
        }, object : ErrorLog {
            override fun record(message: String) { logged += message }
        })
        // Observable state, so each copy written from the submitter's callback recomposes the
        // field.
        var field by mutableStateOf(float())
        rule.setContent {
            MaterialTheme {
                // The store's round trip: the submitter's value comes back as the field's value
                DecimalField(Modifier, field) { intent ->
                    runBlocking { submitter.submit(intent as FloatChange) { _, value -> field = field.copy(currentValue = value) } }
                }
            }
        }
        val text = rule.onNode(hasSetTextAction())
        // "3" and ".5" are typed in two steps with an idle wait between them, so the second input
        // meets the field after the round trip. The result must be 3.5, with the text still "3.5".
        text.performTextInput("3")
        rule.waitForIdle()
        text.performTextInput(".5")
        rule.runOnIdle { assertEquals(3.5, field.currentValue) }
        assertEquals("3.5", text.editableText())

        // Appending "," gives text the float parse rejects. The value becomes null, the text is
        // emptied and one message is logged.
        text.performTextInput(",")
        rule.runOnIdle { assertEquals(null, field.currentValue) }
        assertEquals("", text.editableText())
        assertEquals(listOf("invalidNumberMessage"), logged)
    }

    @Test
    fun `the date dialog picks a date and the delete icon clears it`() {
        var field by mutableStateOf(date())
        rule.setContent {
            MaterialTheme {
                DateField(Modifier, field) { intent ->
                    intents += intent
                    // Each DateChange rebuilds the field with its millis: "valgt" after a pick,
                    // and the empty field showing its title after a delete.
                    field = date(millis = (intent as DateChange).pbInput)
                }
            }
        }
        rule.onNodeWithText("Sett dato").performClick()
        // Day 15 of the month the dialog opens on; the assertion below reads the picked millis in
        // UTC.
        rule.onNode(day(15)).performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("valgt").assertExists()
        // single() also checks that the pick sent exactly one intent.
        val picked = (intents.single() as DateChange).pbInput!!
        assertEquals(15, Instant.ofEpochMilli(picked).atZone(ZoneOffset.UTC).dayOfMonth)

        rule.onNodeWithContentDescription("Delete date").performClick()
        rule.onNodeWithText("Sett dato").assertExists()
        assertEquals(DateChange(4, null), intents.last())
    }

    @Test
    fun `a disabled date field opens no dialog and keeps its date`() {
        // A Disabled field holding millis 0 shows "valgt". Clicking it or its delete icon must
        // send nothing and open no dialog, so no "OK" button appears.
        rule.setContent { MaterialTheme { DateField(Modifier, date(FieldState.Disabled, millis = 0L)) { intents += it } } }
        rule.onNodeWithText("valgt").performClick()
        rule.onNodeWithContentDescription("Delete date").performClick()
        rule.runOnIdle { assertTrue(intents.isEmpty()) }
        assertEquals(0, rule.onAllNodesWithText("OK").fetchSemanticsNodes().size)
    }
}
