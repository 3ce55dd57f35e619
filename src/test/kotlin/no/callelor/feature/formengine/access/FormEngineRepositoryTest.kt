package no.callelor.feature.formengine.access

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.common.model.feature.FeatureModel
import no.callelor.common.model.log.ErrorLog
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.result.FormPersistence
import no.callelor.common.model.storage.FileStorage
import no.callelor.common.server.InMemoryFeatureRepository
import no.callelor.feature.formengine.access.logic.LogicEngine
import no.callelor.feature.formengine.access.source.FlagProvider
import no.callelor.feature.formengine.access.source.QueryGateway
import no.callelor.feature.formengine.access.source.SessionSource
import no.callelor.feature.formengine.access.submit.FormValueSubmitter
import no.callelor.feature.formengine.domain.assembly.FormAssembler
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.MapFeatureToSave
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource
import no.callelor.feature.formengine.flow.attachment.ImageAttachment
import no.callelor.feature.formengine.image.ImageManager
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
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.events.EventLogger
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repository as a host joins it, over the in-memory feature server holding the mock form as "test". */
class FormEngineRepositoryTest {

    private val texts = object : FeatureModel {
        override suspend fun getString(key: Any): String = key.toString()
    }

    private class Host(
        val flag: Boolean = true,
    ) {
        val server = InMemoryFeatureRepository(listOf(MockFormFactory.createMockForm()))
        val notices = mutableListOf<String>()
        val errors = mutableListOf<String>()
        val completed = mutableListOf<Any?>()
        val signing = mutableListOf<String>()
        val cleared = mutableListOf<Boolean>()
        val dir: File = Files.createTempDirectory("form-engine").toFile()
        val storage = object : FileStorage {
            override fun file(name: String) = File(dir, name)
        }
        val attachments = FormAttachmentInMemoryHolderDataSource()
        val imageManager = ImageManager(storage, attachments)
        val mapFeatures = FeatureStateStore()
    }

    private fun repository(host: Host): FormEngineRepository {
        val store = CommonStore()
        return FormEngineRepository(
            messages = FieldAccessResolver(texts, store, PbFieldIds(texts)),
            formEngineService = FormsFeatureDataSource(host.server),
            notifier = object : Notifier {
                override fun show(message: String) { host.notices += message }
                override fun showError(message: String) { host.errors += message }
            },
            logicEngine = LogicEngine(store),
            valueSubmitter = FormValueSubmitter(texts, object : ErrorLog {
                override fun record(message: String) { host.errors += message }
            }),
            formBuilder = FormAssembler(),
            dataSource = FormDataSource(),
            persistence = object : FormPersistence {
                override suspend fun complete(result: Any?) { host.completed += result }
            },
            imageManager = host.imageManager,
            fileStorage = host.storage,
            mapFeatureRepository = host.mapFeatures,
            eventLogger = EventLogger(),
            configStore = host.attachments,
            deviationApi = object : SessionSource {
                override suspend fun readState(): Any = "started".also { host.signing += it }
                override fun observeValue(valueType: String, key: String): Flow<Boolean> = flowOf(true)
                override suspend fun readSnapshot(): Any = "submitted".also { host.signing += it }
                override suspend fun readVersion(): Any = "aborted".also { host.signing += it }
            },
            forestFireApi = object : QueryGateway {
                override fun observeResult(): Flow<*> = emptyFlow<Any>()
                override suspend fun clearState() { host.cleared += true }
                override fun searchByKey(key: String): Flow<String> = flowOf(key)
            },
            workOrderApi = object : FlagProvider {
                override suspend fun getFlag(): Boolean = host.flag
            },
        )
    }

    /** Collects the repository's form in the background; [block] reads it through [Screen]. */
    private class Screen(scope: CoroutineScope, flow: Flow<FeatureResult<FormUiModel>>) {
        val state = MutableStateFlow<FeatureResult<FormUiModel>?>(null)
        val job: Job = scope.launch { flow.collect { state.value = it } }

        suspend fun form(where: (FormUiModel) -> Boolean = { true }): FormUiModel = withTimeout(10_000) {
            state.first { it is ModelSuccess && where(it.data) }.let { (it as ModelSuccess).data }
        }

        suspend fun failure(): FailureResult = withTimeout(10_000) { state.first { it is FailureResult } as FailureResult }
    }

    private fun <T> open(host: Host, type: FormEngineTypes, block: suspend Screen.(FormEngineRepository) -> T): T =
        runBlocking {
            val repository = repository(host)
            val screen = Screen(this, repository.process(type))
            try {
                screen.block(repository)
            } finally {
                screen.job.cancel()
            }
        }

    private fun FormUiModel.input(key: String) = fieldItems.filterIsInstance<StringInput>().first { it.name == key }

    private fun FormUiModel.save() = saveAndValidateButton!!.intent as Save

    private suspend fun Host.storedText(key: String): String? {
        val feature = server.fetchFeature("mock", "", "test", null)
        val id = feature.pbFields.fields.first { it.key == key }.id
        return feature.pbValues.values.lastOrNull { it.id == id }?.stringValue
    }

    private val feature = FormEngineTypes.Feature(orderId = "test", globalId = "test", collectionName = "mock")

    // The edit path

    @Test
    fun `a text edit goes through the upsert into a new form model`() {
        open(Host(), TestEngine()) { repository ->
            val field = form().input("string_value")
            assertEquals(OnlyText("Hei og hopp"), field.currentValue)

            repository.handleIntent(StringChange(field.id, "Ny tekst", field))

            val edited = form { it.input("string_value").currentValue == OnlyText("Ny tekst") }
            assertEquals(OnlyText("Ny tekst"), edited.input("string_value").currentValue)
        }
    }

    // The error path

    @Test
    fun `a failing load reaches the screen as a failure`() {
        val missing = FormEngineTypes.Feature(orderId = "missing", globalId = "missing", collectionName = "mock")
        val failure = open(Host(), missing) { failure() }
        assertTrue(failure.error is NoSuchElementException)
    }

    @Test
    fun `a plug-in that refuses the form reaches the screen as a failure`() {
        val failure = open(Host(), FormEngineTypes.FromViewModel("vm")) { failure() }
        assertTrue(failure.error is IllegalStateException)
    }

    // One per save kind

    @Test
    fun `a feature save stores the values and the pending images, then finishes the page`() {
        val host = Host()
        val picture = File(host.dir, "picture.jpg").apply { writeText("jpeg") }
        open(host, feature) { repository ->
            host.attachments.addImageAttachment(ImageAttachment("picture", picture.absolutePath))
            val field = form().input("string_value")
            repository.handleIntent(StringChange(field.id, "Lagret", field))

            repository.handleIntent(form { it.input("string_value").currentValue == OnlyText("Lagret") }.save())
        }
        runBlocking { assertEquals("Lagret", host.storedText("string_value")) }
        assertEquals(listOf<Any?>(true), host.completed)
        assertEquals("jpeg", host.imageManager.storedFile("test", "mock", "picture").readText())
        assertTrue(host.attachments.imageAttachments.isEmpty())
    }

    @Test
    fun `a failed feature save restores the form and shows the message`() {
        val host = Host()
        open(host, feature) { repository ->
            val save = form().save()
            repository.handleIntent(save.copy(saveType = (save.saveType as FeatureSave).copy(globalId = "gone")))
            form()
        }
        assertTrue(host.completed.isEmpty())
        assertTrue(host.notices.single().contains("gone"))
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
            val signed = (save.saveType as DeviationSave).copy(signWithRole = SignAsHarvester(9001, "AB"))
            repository.handleIntent(save.copy(saveType = signed))
        }
        assertEquals(listOf("started", "submitted"), host.signing)
        assertEquals(listOf<Any?>("submitted"), host.completed)
        val stored = runBlocking { host.server.fetchFeature("mock", "", "test", null) }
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
            repository.handleIntent(save.copy(saveType = (save.saveType as DeviationSave).copy(signWithRole = null)))
            form()
        }
        assertEquals(listOf("started", "aborted"), host.signing)
        assertTrue(host.completed.isEmpty())
        assertEquals(1, host.errors.size)
    }

    @Test
    fun `a pre-check signing save stores the form and needs the acceptance`() {
        val type = FormEngineTypes.PreCheckSigning(
            orgNum = "123456789", orderId = "test", globalId = "test", collectionName = "mock", role = "r", readOnly = false,
        )
        val accepted = Host(flag = true)
        open(accepted, type) { repository -> repository.handleIntent(form().save()) }
        assertEquals(listOf<Any?>(true), accepted.completed)

        val refused = Host(flag = false)
        open(refused, type) { repository ->
            repository.handleIntent(form().save())
            form()
        }
        assertTrue(refused.completed.isEmpty())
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
        assertEquals(listOf(true), host.cleared)
        assertEquals(listOf<Any?>(null), host.completed)
    }

    @Test
    fun `a test engine save shows the notice and finishes the page`() {
        val host = Host()
        open(host, TestEngine()) { repository -> repository.handleIntent(form().save()) }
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
        open(host, mapFeature) { form { it.input("string_value").currentValue == OnlyText("Fra kartet") } }
        val published = host.mapFeatures.stateView.value
        assertTrue(published is ModelSuccess)
        val values = ((published as ModelSuccess<MapFeatureToSave>).data).featureToSave.values.values
        assertTrue(values.any { it.stringValue == "Fra kartet" })
        assertFalse(host.server.let { runBlocking { it.fetchFeature("mock", "", "test", null) } }.pbValues.values.any { it.stringValue == "Fra kartet" })
    }
}
