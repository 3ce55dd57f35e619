/*
 * Runs FormEngineRepository as a host joins it, over TestHost's in-memory server and recorders. It
 * covers the edit path, failed loads, and one test for each save kind. The open helper builds a
 * repository, starts a Screen that collects process(type), runs the test block, and cancels the
 * collection in finally so runBlocking can return. Tests send intents through handleIntent and
 * wait on Screen.form for a model that shows them. Afterwards they read the host's recorded lists
 * (completed, notices, signing, errors, cleared) and the server.
 */
package no.callelor.feature.formengine.access

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.flow.MapFeatureToSave
import no.callelor.feature.formengine.flow.attachment.ImageAttachment
import no.callelor.feature.formengine.model.DeviationSave
import no.callelor.feature.formengine.model.FeatureSave
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.OnlyText
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SignAsHarvester
import no.callelor.feature.formengine.model.StringChange
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.TestEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repository as a host joins it, over the in-memory feature server holding the mock form as "test". */
class FormEngineRepositoryTest {

    /**
     * The flag is passed through; the pre-check test sets it to false, and acceptance is then
     * refused.
     */
    private class Host(flag: Boolean = true) : TestHost(signs = "submitted", flag = flag, recordsGateway = true)

    /** Collects the repository's form in the background; [block] reads it through [Screen]. */
    private class Screen(scope: CoroutineScope, flow: Flow<FeatureResult<FormUiModel>>) {
        /**
         * Null until the flow's first emission.
         */
        val state = MutableStateFlow<FeatureResult<FormUiModel>?>(null)
        val job: Job = scope.launch { flow.collect { state.value = it } }

        /**
         * first checks the current value too, so a model already in state matches at once. If
         * nothing matches within ten seconds, withTimeout throws and the test fails.
         */
        suspend fun form(where: (FormUiModel) -> Boolean = { true }): FormUiModel = withTimeout(10_000) {
            state.first { it is ModelSuccess && where(it.data) }.let { (it as ModelSuccess).data }
        }

        /**
         * Times out the same way when the flow never fails.
         */
        suspend fun failure(): FailureResult = withTimeout(10_000) { state.first { it is FailureResult } as FailureResult }
    }

    /**
     * Builds a new repository for each call, so tests share no repository state.
     */
    private fun <T> open(host: Host, type: FormEngineTypes, block: suspend Screen.(FormEngineRepository) -> T): T =
        runBlocking {
            val repository = host.repository()
            val screen = Screen(this, repository.process(type))
            try {
                screen.block(repository)
            } finally {
                // Cancelled in finally so that a failing block still lets runBlocking return.
                screen.job.cancel()
            }
        }

    /**
     * Only StringInputs are searched, so the key must name a text field.
     */
    private fun FormUiModel.input(key: String) = fieldItems.filterIsInstance<StringInput>().first { it.name == key }

    /**
     * Throws if the form has no saveAndValidateButton or its intent is not a Save.
     */
    private fun FormUiModel.save() = saveAndValidateButton!!.intent as Save

    /**
     * Reads the stored feature straight from the server rather than through the repository.
     */
    private suspend fun Host.storedText(key: String): String? {
        val feature = server.fetchFeature("mock", "", "test", null)
        val id = feature.pbFields.fields.first { it.key == key }.id
        // The last snapshot for the field is used, so a later stored value wins over an earlier
        // one.
        return feature.pbValues.values.lastOrNull { it.id == id }?.stringValue
    }

    private val feature = FormEngineTypes.Feature(orderId = "test", globalId = "test", collectionName = "mock")

    // The edit path

    @Test
    fun `a text edit goes through the upsert into a new form model`() {
        open(Host(), TestEngine()) { repository ->
            val field = form().input("string_value")
            assertEquals(OnlyText("Hei og hopp"), field.currentValue)

            // The change carries the field id, the new text and the field itself.
            repository.handleIntent(StringChange(field.id, "Ny tekst", field))

            // Waits until the new model shows the edit.
            val edited = form { it.input("string_value").currentValue == OnlyText("Ny tekst") }
            assertEquals(OnlyText("Ny tekst"), edited.input("string_value").currentValue)
        }
    }

    // The error path

    @Test
    fun `a failing load reaches the screen as a failure`() {
        // No form is stored under the order id missing, so the load ends in a failure.
        val missing = FormEngineTypes.Feature(orderId = "missing", globalId = "missing", collectionName = "mock")
        val failure = open(Host(), missing) { failure() }
        // The failure keeps the exception thrown by the load.
        assertTrue(failure.error is NoSuchElementException)
    }

    @Test
    fun `a plug-in that refuses the form reaches the screen as a failure`() {
        // The host's feature-flow plug-in refuses a view-model form, so it fails with
        // IllegalStateException.
        val failure = open(Host(), FormEngineTypes.FromViewModel("vm")) { failure() }
        assertTrue(failure.error is IllegalStateException)
    }

    // One per save kind

    @Test
    fun `a feature save stores the values and the pending images, then finishes the page`() {
        val host = Host()
        // A real file in the host's directory, so the save has content to copy.
        val picture = File(host.dir, "picture.jpg").apply { writeText("jpeg") }
        open(host, feature) { repository ->
            host.attachments.addImageAttachment(ImageAttachment("picture", picture.absolutePath))
            val field = form().input("string_value")
            repository.handleIntent(StringChange(field.id, "Lagret", field))

            // The Save is taken from a model that already shows the edit.
            repository.handleIntent(form { it.input("string_value").currentValue == OnlyText("Lagret") }.save())
        }
        runBlocking { assertEquals("Lagret", host.storedText("string_value")) }
        // The page finished once, with true.
        assertEquals(listOf<Any?>(true), host.completed)
        // The image file was copied into the image store with the same content.
        assertEquals("jpeg", host.imageManager.storedFile("test", "mock", picture.name).readText())
        // After saving, the pending image list is empty.
        assertTrue(host.attachments.imageAttachments.isEmpty())
    }

    @Test
    fun `a failed feature save restores the form and shows the message`() {
        val host = Host()
        open(host, feature) { repository ->
            val save = form().save()
            // A save aimed at globalId gone fails, and the failure message names it.
            repository.handleIntent(save.copy(saveType = (save.saveType as FeatureSave).copy(globalId = "gone")))
            form()
        }
        // Nothing completed, and the failure came out as a notice.
        assertTrue(host.completed.isEmpty())
        assertTrue(host.notices.single().contains("gone"))
        // The stored text is either absent or still the original.
        assertEquals(null, runBlocking { host.storedText("string_value") }?.takeIf { it != "Hei og hopp" })
    }

    @Test
    fun `a deviation save signs, stores the signed values and completes with the signing result`() {
        val host = Host()
        val deviation = FormEngineTypes.Deviation(
            orderId = "test", orgNum = "123456789", signatureId = "AB", isHarvester = true,
            hasMapImageAttachment = false, signEnabledText = "Signer", signDisabledText = "Fyll ut",
        )
        open(host, deviation) { repository ->
            val save = form().save()
            // Signs as harvester with field 9001 and the initials AB.
            val signed = (save.saveType as DeviationSave).copy(signWithRole = SignAsHarvester(9001, "AB"))
            repository.handleIntent(save.copy(saveType = signed))
        }
        // signing records the start and then the host's result, submitted.
        assertEquals(listOf("started", "submitted"), host.signing)
        // The page completes with the signing result.
        assertEquals(listOf<Any?>("submitted"), host.completed)
        val stored = runBlocking { host.server.fetchFeature("mock", "", "test", null) }
        // The server now holds AB as the latest value of field 9001.
        assertEquals("AB", stored.pbValues.values.last { it.id == 9001 }.stringValue)
    }

    @Test
    fun `a deviation save without a signature aborts the signing and shows the message`() {
        val host = Host()
        val deviation = FormEngineTypes.Deviation(
            orderId = "test", orgNum = "123456789", signatureId = "", isHarvester = true,
            hasMapImageAttachment = false, signEnabledText = "Signer", signDisabledText = "Fyll ut",
        )
        open(host, deviation) { repository ->
            val save = form().save()
            // Clearing signWithRole removes the signature the save needs.
            repository.handleIntent(save.copy(saveType = (save.saveType as DeviationSave).copy(signWithRole = null)))
            form()
        }
        // Signing starts and then aborts.
        assertEquals(listOf("started", "aborted"), host.signing)
        assertTrue(host.completed.isEmpty())
        // No page completes, and exactly one error is recorded.
        assertEquals(1, host.errors.size)
    }

    @Test
    fun `a pre-check signing save stores the form and needs the acceptance`() {
        val type = FormEngineTypes.PreCheckSigning(
            orgNum = "123456789", orderId = "test", globalId = "test", collectionName = "mock", role = "r", readOnly = false,
        )
        val accepted = Host(flag = true)
        // When the flag is true, acceptance succeeds and the page completes with true.
        open(accepted, type) { repository -> repository.handleIntent(form().save()) }
        assertEquals(listOf<Any?>(true), accepted.completed)

        val refused = Host(flag = false)
        open(refused, type) { repository ->
            repository.handleIntent(form().save())
            form()
        }
        assertTrue(refused.completed.isEmpty())
        // When acceptance is refused, the page does not complete and a notice is shown.
        assertEquals(listOf("Failed to accept work order"), refused.notices)
    }

    @Test
    fun `a forest fire save stores the form, resets the gateway and completes`() {
        val host = Host()
        open(host, FormEngineTypes.ForestFire(orderId = "test", orgNum = "123456789", completeText = "Fullfør")) { repository ->
            val field = form().input("string_value")
            repository.handleIntent(StringChange(field.id, "Brann", field))
            repository.handleIntent(form { it.input("string_value").currentValue == OnlyText("Brann") }.save())
        }
        runBlocking { assertEquals("Brann", host.storedText("string_value")) }
        // The gateway was cleared once, with true.
        assertEquals(listOf(true), host.cleared)
        // A forest fire completes with null.
        assertEquals(listOf<Any?>(null), host.completed)
    }

    @Test
    fun `a test engine save shows the notice and finishes the page`() {
        val host = Host()
        open(host, TestEngine()) { repository -> repository.handleIntent(form().save()) }
        // The TestEngine save shows only its notice and then finishes the page.
        assertEquals(listOf("Test engine success"), host.notices)
        assertEquals(listOf<Any?>(true), host.completed)
    }

    @Test
    fun `a map feature form hands its feature with the default values to the map`() {
        val host = Host()
        val mapFeature = FormEngineTypes.MapFeature(
            globalId = "test", collectionName = "mock", templateName = "", orderId = "test",
            defaultValues = mapOf("string_value" to "Fra kartet"),
        )
        // Waits until the default value shows in the form.
        open(host, mapFeature) { form { it.input("string_value").currentValue == OnlyText("Fra kartet") } }
        // The repository publishes the feature for the map to save.
        val published = host.mapFeatures.stateView.value
        assertTrue(published is ModelSuccess)
        val values = ((published as ModelSuccess<MapFeatureToSave>).data).featureToSave.values.values
        assertTrue(values.any { it.stringValue == "Fra kartet" })
        // The server is not written, so the default value is found only in the published feature.
        assertFalse(host.server.let { runBlocking { it.fetchFeature("mock", "", "test", null) } }.pbValues.values.any { it.stringValue == "Fra kartet" })
    }
}
