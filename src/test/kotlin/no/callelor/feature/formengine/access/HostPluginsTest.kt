package no.callelor.feature.formengine.access

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.AttributeList
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess
import no.callelor.common.model.feature.FeatureModel
import no.callelor.common.model.log.ErrorLog
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.result.FormPersistence
import no.callelor.common.model.storage.FileStorage
import no.callelor.common.server.InMemoryFeatureRepository
import no.callelor.feature.formengine.access.logic.LogicEngine
import no.callelor.feature.formengine.access.submit.FormValueSubmitter
import no.callelor.feature.formengine.domain.assembly.FormAssembler
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource
import no.callelor.feature.formengine.image.ImageManager
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.feature.formengine.store.FormContent
import no.callelor.feature.formengine.store.FormEngineStore
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.events.EventLogger
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import no.callelor.feature.formengine.store.awaitUntil
import org.junit.Rule
import org.junit.Test

/** The host's plug-in points: what the defaults do, and that a handed-in plug-in is the one asked. */
class HostPluginsTest {

    @get:Rule
    val rule = createComposeRule()

    private val mock = MockFormFactory.createMockForm()

    /** A repository as a host joins it, leaving SessionSource, QueryGateway and FlagProvider at their defaults. */
    private fun repository(viewModelMapper: FeatureFlowProvider = UnsupportedFeatureFlowProvider()): FormEngineRepository {
        val texts = object : FeatureModel { override suspend fun getString(key: Any) = key.toString() }
        val store = CommonStore()
        val dir = Files.createTempDirectory("form-engine").toFile()
        val storage = object : FileStorage { override fun file(name: String) = dir.resolve(name) }
        val attachments = FormAttachmentInMemoryHolderDataSource()
        return FormEngineRepository(
            messages = FieldAccessResolver(texts, store, PbFieldIds(texts)),
            formEngineService = FormsFeatureDataSource(InMemoryFeatureRepository(listOf(mock))),
            notifier = object : Notifier {
                override fun show(message: String) = Unit
                override fun showError(message: String) = Unit
            },
            logicEngine = LogicEngine(store),
            valueSubmitter = FormValueSubmitter(texts, object : ErrorLog { override fun record(message: String) = Unit }),
            formBuilder = FormAssembler(),
            dataSource = FormDataSource(),
            viewModelMapper = viewModelMapper,
            persistence = object : FormPersistence { override suspend fun complete(result: Any?) = Unit },
            imageManager = ImageManager(storage, attachments),
            fileStorage = storage,
            mapFeatureRepository = FeatureStateStore(),
            eventLogger = EventLogger(),
            configStore = attachments,
        )
    }

    private fun FormEngineRepository.firstResult(type: FormEngineTypes): FeatureResult<FormUiModel> =
        runBlocking { withTimeout(10_000) { process(type).first { it !is Loading } } }

    @Test
    fun `the default session source refuses a deviation on screen and the default gateway refuses a forest fire`() {
        val deviation = FormEngineTypes.Deviation(
            orderId = "test", orgNum = "123456789", signatureId = "AB", isHarvester = true,
            hasMapImageAttachment = false, signEnabledText = "Signer", signDisabledText = "Fyll ut",
        )
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val store = object : FormEngineStore(repository(), deviation, scope) {
            override suspend fun onPictureAction(action: PictureAction) = Unit
        }
        rule.setContent { FormContent(store) }
        rule.awaitUntil() {
            rule.onAllNodesWithText("IllegalStateException: Not supported").fetchSemanticsNodes().isNotEmpty()
        }
        scope.cancel()

        val forestFire = repository().firstResult(FormEngineTypes.ForestFire(orderId = "test", orgNum = "123456789", completeText = "Fullfør"))
        assertEquals("Not supported", ((forestFire as FailureResult).error as IllegalStateException).message)
    }

    @Test
    fun `a handed-in provider is asked for the view model's form, and duplicate ids are reported`() {
        val asked = mutableListOf<String>()
        val duplicated = mock.copy(pbFields = AttributeList(mock.pbFields.fields + mock.pbFields.fields.first { it.key == "tekst" }.copy(key = "tekst2")))
        val repository = repository(object : FeatureFlowProvider {
            override fun featureFlow(featureId: String) = flow {
                asked += featureId
                emit(ModelSuccess(if (featureId == "dup") duplicated else mock))
            }
        })

        val form = repository.firstResult(FormEngineTypes.FromViewModel("vm-1"))
        assertTrue((form as ModelSuccess).data.fieldItems.isNotEmpty())

        val log = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(log, true))
        val failure = try {
            repository.firstResult(FormEngineTypes.FromViewModel("dup"))
        } finally {
            System.setErr(stderr)
        }
        assertEquals(listOf("vm-1", "dup"), asked)
        assertEquals("Duplicate id error", (failure as FailureResult).message)
        val id = mock.pbFields.fields.first { it.key == "tekst" }.id
        assertTrue(log.toString(), log.toString().contains("D/DUPLICATE: Duplicate ID: $id"))
    }
}
