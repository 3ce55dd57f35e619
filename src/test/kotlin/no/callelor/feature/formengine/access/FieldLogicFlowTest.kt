package no.callelor.feature.formengine.access

import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.FeatureResult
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
import no.callelor.feature.formengine.model.BooleanChecked
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.events.EventLogger
import no.callelor.library.feature.common.store.CommonStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The field logic re-applied by the repository after each edit, as the mock form's pages 4 and 10 define it. */
class FieldLogicFlowTest {

    @Test
    fun `an edit re-applies the logic so a field hides and fields become disabled`(): Unit = runBlocking {
        val texts = object : FeatureModel {
            override suspend fun getString(key: Any): String = key.toString()
        }
        val dir: File = Files.createTempDirectory("logic").toFile()
        val storage = object : FileStorage {
            override fun file(name: String) = File(dir, name)
        }
        val attachments = FormAttachmentInMemoryHolderDataSource()
        val store = CommonStore()
        val repository = FormEngineRepository(
            messages = FieldAccessResolver(texts, store, PbFieldIds(texts)),
            formEngineService = FormsFeatureDataSource(InMemoryFeatureRepository(listOf(MockFormFactory.createMockForm()))),
            notifier = object : Notifier {
                override fun show(message: String) {}
                override fun showError(message: String) {}
            },
            logicEngine = LogicEngine(store),
            valueSubmitter = FormValueSubmitter(texts, object : ErrorLog {
                override fun record(message: String) {}
            }),
            formBuilder = FormAssembler(),
            dataSource = FormDataSource(),
            persistence = object : FormPersistence {
                override suspend fun complete(result: Any?) {}
            },
            imageManager = ImageManager(storage, attachments),
            fileStorage = storage,
            mapFeatureRepository = FeatureStateStore(),
            eventLogger = EventLogger(),
            configStore = attachments,
        )
        val state = MutableStateFlow<FeatureResult<FormUiModel>?>(null)
        val job = launch { repository.process(TestEngine()).collect { state.value = it } }
        suspend fun form(where: (FormUiModel) -> Boolean) = withTimeout(10_000) {
            (state.first { it is ModelSuccess && where(it.data) } as ModelSuccess).data
        }
        fun FormUiModel.input(key: String) = fieldItems.filterIsInstance<FormInput>().first { it.name == key }

        val loaded = form { true }
        assertTrue(loaded.input("vis_!=_22").visibleToUser)
        assertEquals(FieldState.Editable, loaded.input("deaktivert_tekst").state)

        repository.handleIntent(IntegerChange(loaded.input("heltall").id, "22"))
        form { !it.input("vis_!=_22").visibleToUser }

        repository.handleIntent(BooleanChecked(loaded.input("deaktiver_boolean").id, 1L))
        val disabled = form { it.input("deaktivert_tekst").state == FieldState.Disabled }
        assertEquals(FieldState.Disabled, disabled.input("deaktivert_heltall").state)
        assertFalse(disabled.input("vis_!=_22").visibleToUser)
        job.cancel()
    }
}
