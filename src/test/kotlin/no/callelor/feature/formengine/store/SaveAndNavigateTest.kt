/*
 * Runs FormContent under a Compose test rule over a FormEngineStore, TestHost's repository and its
 * in-memory server, typing and clicking by visible text. open builds a fresh host whose only
 * feature is a trimmed mock, sets the content and waits for the required field's label. It must
 * run before the host-derived properties are read. The tests then type into the empty required
 * field and find save buttons by title. They check what the host recorded (completed results,
 * signing steps, pending pictures) and what the server stored by field id.
 */
package no.callelor.feature.formengine.store

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createComposeRule
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import no.callelor.common.AttributeList
import no.callelor.common.EditConfig
import no.callelor.common.FieldDataType
import no.callelor.common.FormField
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.attachment.ImageAttachment
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.ui.shared.compose.BackPress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

/** Saving and leaving a form as a host shows it: FormContent over a store, the repository and the in-memory server. */
class SaveAndNavigateTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * With SupervisorJob, a failing store coroutine does not cancel the others or the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Cancelling stops whatever the stores launched, so nothing carries over into the next test.
     */
    @After
    fun stop() = scope.cancel()

    // A short form: the mock's filled-in page and one empty required free text (placeholder "...")
    private val mock = MockFormFactory.createMockForm()
    /**
     * Id 800 is the field stored(800) reads back; page 2 puts it with the kept fields.
     */
    private val required = FormField("påkrevd", FieldDataType.STRING, 800, isRequired = true, pageId = 2)
    /**
     * Keeps only page 2 of the mock, plus the required field.
     */
    private val form = mock.copy(pbFields = AttributeList(mock.pbFields.fields.filter { it.pageId == 2 } + required))
    private val feature = FormEngineTypes.Feature(globalId = "test", collectionName = "mock")

    /**
     * Set by open; reading the getters below earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var host: TestHost
    private val completed get() = host.completed
    private val signing get() = host.signing
    private val attachments get() = host.attachments
    private val dir get() = host.dir
    /**
     * Compose state, so assigning a new store in runOnIdle recomposes the content over it.
     */
    private var shown by mutableStateOf<FormEngineStore?>(null)
    /**
     * Read inside setContent; null means FormContent gets no onBack.
     */
    private var hostBack by mutableStateOf<(() -> Unit)?>(null)

    private fun store(type: FormEngineTypes): FormEngineStore {
        // Each call builds a new repository from the host, so a reopened page shares only the
        // server. Picture actions are ignored.
        return object : FormEngineStore(host.repository(), type, scope) {
            override suspend fun onPictureAction(action: PictureAction) {}
        }
    }

    private fun open(type: FormEngineTypes, container: PbFeatureContainer = form) {
        // Deviations can be signed only once the host reports the form persisted
        host = TestHost(listOf(container), persisted = true, signs = "submitted")
        shown = store(type)
        // Nothing is shown while shown is null.
        rule.setContent { MaterialTheme { shown?.let { FormContent(it, isEditing = true, onBack = hostBack) } } }
        waitFor("påkrevd")
    }

    private fun waitFor(text: String) = rule.awaitUntil() { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun waitGone(text: String) = rule.awaitUntil() { rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** The save button, scrolled into view once it shows [title]. */
    private fun saveButton(title: String): SemanticsNodeInteraction {
        // performScrollToNode throws until a node with the title exists, so runCatching turns that
        // into retries. The title depends on validity: "signKey" while invalid, "placeholderKey"
        // once valid.
        rule.awaitUntil() { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title)) }.isSuccess }
        return rule.onNodeWithText(title)
    }

    /**
     * Reads the feature fresh from the server. lastOrNull takes the last value with the id, or
     * null if it was never stored.
     */
    private fun stored(id: Int) = runBlocking { host.server.fetchFeature("mock", "", "test", null) }.pbValues.values.lastOrNull { it.id == id }

    @Test
    fun `the save button waits for the required field, then saves to the server and a reopened form shows the value`() {
        open(feature)
        // A click on the disabled button must leave completed empty.
        saveButton("signKey").assertIsNotEnabled().performClick()
        // Lets any click handling settle before asserting that nothing completed.
        rule.waitForIdle()
        assertTrue(completed.isEmpty())

        // "..." is the empty required field's placeholder.
        rule.onNodeWithText("...").performTextInput("Lagret")
        saveButton("placeholderKey").assertIsEnabled().performClick()
        rule.awaitUntil() { completed.isNotEmpty() }
        assertEquals(listOf<Any?>(true), completed)
        assertEquals("Lagret", stored(800)?.stringValue)

        // The host opens the page again: a new store and repository over the same server
        rule.runOnIdle { shown = store(feature) }
        waitFor("Lagret")
        saveButton("placeholderKey").assertIsEnabled()
    }

    @Test
    fun `a deviation's sign waits in the confirmation dialog, cancel drops it and sign signs and stores the initials`() {
        // A disabled field with id 9001, where signing stores the deviation's signature "EX".
        val initials = FormField("InitialsP", FieldDataType.STRING, 9001, isEnabled = false, label = "InitialsP")
        open(
            FormEngineTypes.Deviation("test", "923553029", "EX", isHarvester = true, hasMapImageAttachment = false,
                signEnabledText = "Signer", signDisabledText = "Fyll ut"),
            form.copy(pbFields = AttributeList(form.pbFields.fields + initials)),
        )
        rule.onNodeWithText("...").performTextInput("Signert")
        // A deviation's save button carries its signEnabledText.
        saveButton("Signer").assertIsEnabled().performClick()
        waitFor("deviation_sign_harvester_title")
        // Cancelling closes the dialog without signing or completing.
        rule.onNodeWithText("cancel").performClick()
        waitGone("deviation_sign_harvester_title")
        assertTrue(signing.isEmpty() && completed.isEmpty())

        saveButton("Signer").performClick()
        waitFor("deviation_sign_harvester_title")
        rule.onNodeWithText("sign").performClick()
        rule.awaitUntil() { completed.isNotEmpty() }
        // The signing record holds "started", then the host's "submitted".
        assertEquals(listOf("started", "submitted"), signing)
        assertEquals(listOf<Any?>("submitted"), completed)
        assertEquals("EX", stored(9001)?.stringValue)
        // The reloaded deviation shows its signature
        waitFor("EX")
    }

    @Test
    fun `the toolbar's plain save stores an invalid form and leaves once the form is valid`() {
        // Turns on the toolbar's plain save in the mode that offers it only while the form is
        // invalid.
        open(feature, form.copy(editConfig = EditConfig(isJustSaveEnabled = true, justSaveMode = "saveOnlyEnabledWhenFormInvalid")))
        // "Hei og hopp" is the stored value of field 10.
        rule.onNodeWithText("Hei og hopp").performTextReplacement("Endret")
        rule.waitForIdle()
        // Still invalid because the required field is empty.
        saveButton("signKey").assertIsNotEnabled()
        rule.onNodeWithText("justSaveLabel").performClick()
        rule.awaitUntil() { completed.isNotEmpty() }
        assertEquals(listOf<Any?>(true), completed)
        assertEquals("Endret", stored(10)?.stringValue)

        rule.onNodeWithText("...").performTextInput("Fylt")
        // Once the required field is filled the form is valid, and the plain save disappears.
        waitGone("justSaveLabel")
        saveButton("placeholderKey").assertIsEnabled()
    }

    @Test
    fun `back finishes the page and clears the pending pictures, system back goes to the host's onBack when it has one`() {
        var backs = 0
        // Counts the calls to the host's onBack.
        hostBack = { backs++ }
        open(feature)
        // A pending picture, so finishing the page can be seen clearing it.
        runBlocking { attachments.addImageAttachment(ImageAttachment("bilde", File(dir, "bilde.jpg").path)) }

        // With onBack set, system back calls it and does not finish: nothing completes and the
        // picture stays.
        rule.runOnIdle { BackPress.dispatch() }
        rule.waitForIdle()
        assertEquals(1, backs)
        assertTrue(completed.isEmpty() && attachments.imageAttachments.isNotEmpty())

        // The toolbar's Back finishes the page, completing it with true and clearing the pending
        // pictures.
        rule.onNodeWithText("Back").performClick()
        rule.awaitUntil() { completed.isNotEmpty() && attachments.imageAttachments.isEmpty() }
        assertEquals(listOf<Any?>(true), completed)

        // Without an onBack the system back finishes the page too
        rule.runOnIdle { hostBack = null }
        // With onBack cleared, system back finishes the page, adding a second completion while
        // backs stays at 1.
        rule.runOnIdle { BackPress.dispatch() }
        rule.awaitUntil() { completed.size == 2 }
        assertEquals(1, backs)
    }
}
