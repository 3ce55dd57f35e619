package no.callelor.feature.formengine.choice

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.model.Choice
import no.callelor.feature.formengine.model.Choices
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.One
import no.callelor.feature.formengine.model.OneSuggestion
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.feature.formengine.model.StringChange
import no.callelor.feature.formengine.model.StringChoiceClicked
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.store.FormContent
import no.callelor.feature.formengine.store.FormEngineStore
import no.callelor.feature.formengine.store.RenderField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** The text, choice and yes/no fields of the mock form, used on the form screen as a host shows it. */
class ChoiceFieldsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The store's work runs on the default pool under a SupervisorJob, so one failing child leaves
     * the others running; `stop` cancels it all after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var store: FormEngineStore

    @After
    fun stop() = scope.cancel()

    /** Opens the mock form (TestEngine) on FormContent over a store, the repository and the in-memory server. */
    private fun open() {
        val repository = TestHost().repository()
        store = object : FormEngineStore(repository, TestEngine(), scope) {
            override suspend fun onPictureAction(action: PictureAction) {}
        }
        rule.setContent { MaterialTheme { FormContent(store, isEditing = true) } }
        // The yes/no buttons only show once the loaded form is on screen.
        waitFor("tr_yes")
    }

    /** The mock form's field with [id] (ids count the mock's fields in order) as the store holds it now. */
    private fun field(id: Int): FormInput? =
        ((store.state.value as? ModelSuccess)?.data)?.fieldItems?.filterIsInstance<FormInput>()?.firstOrNull { it.id == id }

    /** Waits until [condition] holds; the rule's own waitUntil (Compose 1.7.3 desktop) never times out. */
    private fun await(what: String, condition: () -> Boolean) {
        // nanoTime is monotonic, so a clock change cannot move the 20 s deadline.
        val deadline = System.nanoTime() + 20_000_000_000
        // Throwing from inside the condition is what ends waitUntil when the deadline passes.
        rule.waitUntil { condition().also { if (!it && System.nanoTime() > deadline) throw AssertionError("timed out waiting for $what") } }
    }

    /**
     * The message is built when the wait begins, so it shows the field's value at that moment.
     */
    private fun waitForValue(id: Int, value: Any?) = await("field $id = $value, is ${field(id)?.value}") { field(id)?.value == value }

    /**
     * fetchSemanticsNodes gives an empty list when nothing matches, where onNodeWithText would
     * throw.
     */
    private fun waitFor(text: String) = await(text) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) = await("no $text") { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun click(text: String, index: Int = 0) {
        // [index] counts nodes with equal text in tree order.
        rule.onAllNodesWithText(text)[index].performClick()
        rule.waitForIdle()
    }

    @Test
    fun `typed free text reaches the form and stays shown`() {
        open()
        // "tekst" (id 3) is the first field whose placeholder is "..."
        rule.onAllNodesWithText("...").onFirst().performTextInput("Hallo")
        waitForValue(3, "Hallo")
        rule.onNodeWithText("Hallo").assertExists()

        // Intents reach the form in the order sent, also when sent from a thread of the store's pool
        val typed = (1..20).map { "Hallo " + "x".repeat(it) }
        // Twenty intents sent one after another from pool threads; the field must end on the last
        // one.
        runBlocking(Dispatchers.Default) { typed.forEach { store.dispatch(StringChange(3, it, field(3) as StringInput)) } }
        waitForValue(3, typed.last())

        // A field of many lines shows two of them until it is tapped, then all of them
        runBlocking { store.dispatch(StringChange(3, "Hallo\nto\ntre\nfire", field(3) as StringInput)) }
        // The editable node holding "fire", which only exists after the four-line text is set.
        val lines = hasSetTextAction() and hasText("fire", substring = true)
        await("the new text shown") { rule.onAllNodes(lines).fetchSemanticsNodes().isNotEmpty() }
        val text = rule.onNode(lines)
        text.performImeAction()
        rule.waitForIdle()
        val collapsedHeight = text.fetchSemanticsNode().size.height
        text.performClick()
        rule.waitForIdle()
        // The tap must show more than the collapsed two lines.
        assertTrue(text.fetchSemanticsNode().size.height > collapsedHeight)
    }

    @Test
    fun `the sheet closes on one choice, stays open for many and joins the picks and free text by the separator`() {
        open()
        // The choice fields further down the list are only composed after scrolling to them.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("tekstforslag_to"))

        // One choice (id 13): the pick closes the sheet and shows in the field
        click("emptyChoiceText", 0)
        click("Eksempel på forslag 2")
        // Choice 4 only shows in the open sheet, so its absence means the sheet has closed.
        waitGone("Eksempel på forslag 4")
        waitForValue(13, "Eksempel på forslag 2")
        rule.onNodeWithText("Eksempel på forslag 2").assertExists()

        // Many choices with separator "^" (id 14, now the first empty one): the sheet stays open
        click("emptyChoiceText", 0)
        click("Eksempel på forslag 1")
        waitForValue(14, "Eksempel på forslag 1")
        click("Eksempel på forslag 3")
        // The picks are joined by "^" in the order they were clicked.
        waitForValue(14, "Eksempel på forslag 1^Eksempel på forslag 3")
        // The sheet's free text (the last "..." on screen) cannot take the separator and comes before the picks
        rule.onAllNodesWithText("...").onLast().performTextInput("Fri^tekst")
        // "Fri^tekst" loses its "^" and becomes "Fritekst", placed before the picks.
        waitForValue(14, "Fritekst^Eksempel på forslag 1^Eksempel på forslag 3")
        // The sheet is still open after the free text.
        rule.onNodeWithText("Eksempel på forslag 4").assertExists()
    }

    @Test
    fun `a solo choice drops the other picks and a normal pick drops the solo one`() {
        open()
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("tekstforslag_to"))
        // tekstforslag_to (id 16) is the last of the four empty choice fields
        click("emptyChoiceText", 3)
        click("Eksempel på forslag 1")
        waitForValue(16, "Eksempel på forslag 1")
        click("Eksempel på forslag 2")
        waitForValue(16, "Eksempel på forslag 1^Eksempel på forslag 2")
        click("Eksempel på forslag 3")
        // The solo choice shows as "Eksempel på forslag 3" but its value is "Eksempel på forslag 3
        // (solo)", and it replaces both earlier picks.
        waitForValue(16, "Eksempel på forslag 3 (solo)")
        click("Eksempel på forslag 1")
        // A normal pick replaces the solo value.
        waitForValue(16, "Eksempel på forslag 1")
    }

    @Test
    fun `yes-no answers can be given and changed, don't know clears one, and a yes-date takes the date the form was opened`() {
        // Taken before opening, because the yes-date is the time the form was opened.
        val before = System.currentTimeMillis()
        open()
        // Required yes/no (id 4) has no "don't know"; the optional one (id 5) starts on it
        click("tr_yes", 0)
        // Yes is stored as 1L and no as 0L.
        waitForValue(4, 1L)
        click("tr_no", 0)
        waitForValue(4, 0L)
        // The second "tr_yes" belongs to field 5, because field 4 has only one.
        click("tr_yes", 1)
        waitForValue(5, 1L)
        click("tr_i_dont_know")
        waitForValue(5, null)
        // The yes/no date (id 7)
        click("tr_yes", 2)
        // A value that is not a Long counts as 0, which lies outside the range.
        await("a date in field 7") { (field(7)?.value as? Long ?: 0L) in before..System.currentTimeMillis() }
        click("tr_no", 2)
        waitForValue(7, null)
    }

    @Test
    fun `inline choices send the clicked choice and its solo flag`() {
        val intents = mutableListOf<FormIntent>()
        // The last flag marks "Ingen" as solo; the choices show their text but send their value
        // ("B", "-").
        val choices = listOf(Choice("Bjørk", "B", false, false, false), Choice("Ingen", "-", false, false, true))
        val input = StringInput(
            id = 1, name = "treslag", alias = "1: Treslag", required = false, visibleToUser = true, inputByUser = false,
            choices = Choices(mustUseSheet = false, type = One, choiceList = choices, choicesText = "", notSet = true),
            editState = FieldState.Editable, currentValue = OneSuggestion(null, null), highlight = false,
            mustPickValue = false, notes = null,
        )
        // The field is rendered on its own, with no store, so the intents are only collected.
        rule.setContent { MaterialTheme { RenderField(input, mutableStateOf(""), intents::add) } }

        rule.onNodeWithText("Bjørk").performClick()
        rule.onNodeWithText("Ingen").performClick()
        rule.waitForIdle()
        // Each intent carries the choice value, its solo flag and the input as it was given.
        assertEquals(
            listOf(StringChoiceClicked(1, "B", false, input), StringChoiceClicked(1, "-", true, input)),
            intents,
        )
    }
}
