// The example host: plays a host app's part and opens one form in a window.
// Run: xvfb-run -a mvn -q compile exec:java -Dexec.args=feature
// (kinds: test, feature, mapfeature, deviation, precheck, forestfire, viewmodel, broken).
package example

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import no.callelor.common.EditConfig
import no.callelor.common.AttributeList
import no.callelor.common.FieldType
import no.callelor.common.FormField
import no.callelor.common.Measure
import no.callelor.common.StoredAttachment
import no.callelor.common.model.ModelSuccess
import no.callelor.common.model.feature.FeatureModel
import no.callelor.common.model.log.ErrorLog
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.result.FormPersistence
import no.callelor.common.model.storage.FileStorage
import no.callelor.common.server.InMemoryFeatureRepository
import no.callelor.feature.formengine.access.FeatureFlowProvider
import no.callelor.feature.formengine.access.FieldAccessResolver
import no.callelor.feature.formengine.access.FormEngineRepository
import no.callelor.feature.formengine.access.logic.LogicEngine
import no.callelor.feature.formengine.access.source.FlagProvider
import no.callelor.feature.formengine.access.source.QueryGateway
import no.callelor.feature.formengine.access.source.SessionSource
import no.callelor.feature.formengine.access.submit.FormValueSubmitter
import no.callelor.feature.formengine.domain.assembly.FormAssembler
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource
import no.callelor.feature.formengine.image.ImageManager
import no.callelor.feature.formengine.image.ImageRequest
import no.callelor.feature.formengine.model.CaptureImage
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.store.FormContent
import no.callelor.feature.formengine.store.FormEngineStore
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.config.FeatureSwitch
import no.callelor.library.feature.common.events.EventLogger
import no.callelor.library.feature.common.store.CommonStore
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString

/** The form kinds the example opens; each names the mock feature that the stand-in server holds as "test". */
fun formType(kind: String): FormEngineTypes = when (kind) {
    "feature" -> FormEngineTypes.Feature(orgNum = "org", orderId = "test", globalId = "test", collectionName = "mock")
    "mapfeature" -> FormEngineTypes.MapFeature(globalId = "test", collectionName = "mock", templateName = "", orderId = "test")
    // A deviation type on the signing list (PbFieldIds), signed by the harvester with the initials "EX".
    "deviation" -> FormEngineTypes.Deviation("test", "923553029", "EX", isHarvester = true, hasMapImageAttachment = true,
        signEnabledText = "Sign", signDisabledText = "Fill in the form first")
    "precheck" -> FormEngineTypes.PreCheckSigning("org", "test", "test", "mock", "harvester", readOnly = false)
    "forestfire" -> FormEngineTypes.ForestFire("test", "org", "Done")
    "viewmodel" -> FormEngineTypes.FromViewModel("test")
    "broken" -> FormEngineTypes.FromViewModel("missing")
    else -> TestEngine()
}

/** The host's side of the engine: its texts, messages, files, devices and the feature server. */
class ExampleHost(val scope: CoroutineScope) {
    /**
     * Each run gets a new temporary directory, and the host's files (saves, camera pictures, map
     * sections) are created under it.
     */
    val files: File = Files.createTempDirectory("form-engine-example").toFile()
    val storage = object : FileStorage {
        // Resolves every name against that one directory, so two names that are equal share a
        // file.
        override fun file(name: String) = File(files, name)
    }
    // The mock feature takes camera pictures, has one saved picture at the server's address and offers the plain save;
    // the server lists the images a save stored in the host's storage with the feature.
    val server = InMemoryFeatureRepository(listOf(MockFormFactory.createMockForm().copy(pbAttachment = Measure(
        allowsAttachments = true, attachments = listOf(StoredAttachment("saved.jpg", "https://server.example/mock/test/saved.jpg", "saved.jpg")),
        layerId = "mock", featureId = "test",
    ), editConfig = EditConfig(isJustSaveEnabled = true))), storage = storage)
    /**
     * The engine reads and saves features only through this wrapper around the in-memory server.
     */
    val dataSource = FormsFeatureDataSource(server)
    val texts = object : FeatureModel {
        // Only a StringResource is looked up; every other key is shown as its toString().
        override suspend fun getString(key: Any): String = if (key is StringResource) getString(key) else key.toString()
    }
    /**
     * Messages only go to standard output; nothing is shown in the window.
     */
    val notifier = object : Notifier {
        override fun show(message: String) = println("notice: $message")
        override fun showError(message: String) = println("error: $message")
    }
    /**
     * One holder instance serves as both the image manager's attachment store and the repository's
     * configStore.
     */
    val attachments = FormAttachmentInMemoryHolderDataSource()
    val imageManager = ImageManager(storage, attachments)
    /**
     * Filled by a map feature's form and printed by the collector in init.
     */
    val mapFeatures = FeatureStateStore()
    val commonStore = CommonStore()

    /**
     * Every host plug-in is supplied here, so no default implementation is used.
     */
    val repository = FormEngineRepository(
        messages = FieldAccessResolver(texts, commonStore, PbFieldIds(texts)),
        formEngineService = dataSource,
        notifier = notifier,
        logicEngine = LogicEngine(commonStore),
        valueSubmitter = FormValueSubmitter(texts, object : ErrorLog {
            // Errors from value submission are printed, not stored.
            override fun record(message: String) = println("log: $message")
        }),
        formBuilder = FormAssembler(),
        // The host reports the form persisted: a deviation's sign button needs it before it enables.
        dataSource = FormDataSource(persisted = true),
        viewModelMapper = object : FeatureFlowProvider {
            // Emits one ModelSuccess with whatever the server returns for the id and then
            // completes; "broken" asks for "missing".
            override fun featureFlow(featureId: String) = flow { emit(ModelSuccess(server.fetchFeature("mock", "", featureId, null))) }
        },
        persistence = object : FormPersistence {
            // A finished form is printed with its result and not persisted anywhere.
            override suspend fun complete(result: Any?) = println("finished: $result")
        },
        imageManager = imageManager,
        fileStorage = storage,
        mapFeatureRepository = mapFeatures,
        eventLogger = EventLogger(),
        configStore = attachments,
        deviationApi = object : SessionSource {
            // The signing calls return fixed strings at once, so a deviation's signing flow never
            // waits.
            override suspend fun startSigning(): Any = "signing started"
            // Every observed value is true, once, whatever type and key are asked for.
            override fun observeValue(valueType: String, key: String): Flow<Boolean> = flowOf(true)
            override suspend fun submitSigning(): Any = "signed"
            override suspend fun abortSigning(): Any = "signing aborted"
        },
        forestFireApi = object : QueryGateway {
            // Emits Unit once and completes.
            override fun observeResult(): Flow<*> = flowOf(Unit)
            override suspend fun clearState() = println("forest fire search cleared")
            // Echoes the key back as the only search result.
            override fun searchByKey(key: String): Flow<String> = flowOf(key)
        },
        // The host accepts a pre-check's work order at once.
        workOrderApi = object : FlagProvider {
            // Every pre-check's work order is accepted.
            override suspend fun getFlag() = true
        },
    )

    /**
     * Both collectors run on the scope's Dispatchers.Default threads for as long as the scope
     * lives.
     */
    init {
        // The host offers the camera button (its feature switch).
        FeatureSwitch.enabled = true
        // The host's map: it prints each feature a map feature's form hands it, with the form's validity.
        scope.launch {
            // Only ModelSuccess states are printed; every other state is ignored.
            mapFeatures.stateView.collect { state ->
                if (state is ModelSuccess) println("map: valid=${state.data.formValid} values=${state.data.featureToSave.values.values}")
            }
        }
        // The host's image viewer and map: it shows the path it is asked for and draws a placeholder map section.
        scope.launch {
            // The map-section file is written before mapSectionTaken is called, so it exists when
            // the image manager is told.
            imageManager.requests.collect { request ->
                when (request) {
                    is ImageRequest.Show -> println("viewer: ${request.location}")
                    is ImageRequest.CaptureMapSection -> {
                        request.file.writeBytes(placeholderImage())
                        imageManager.mapSectionTaken(request)
                    }
                }
            }
        }
    }

    /**
     * A new store is made on each call, all sharing this host's repository and scope.
     */
    fun store(type: FormEngineTypes): FormEngineStore = object : FormEngineStore(repository, type, scope) {
        // The host's camera: it "takes" a placeholder picture at the path the engine asks for.
        override suspend fun onPictureAction(action: PictureAction) {
            if (action is CaptureImage) {
                // The parent directories are created first, because writeBytes fails when the
                // directory is missing.
                File(action.filePath).apply { parentFile?.mkdirs() }.writeBytes(placeholderImage())
                imageManager.pictureTaken(action)
            }
        }
    }

    // A plain grey picture stands for what the camera or the map would deliver.
    private fun placeholderImage(): ByteArray = ByteArrayOutputStream().also {
        // A 64×48 RGB image filled grey and encoded as PNG, whatever the name of the file it is
        // written to.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.GRAY; fillRect(0, 0, 64, 48) }
        }, "png", it)
    }.toByteArray()
}

fun main(args: Array<String>) {
    // With no argument, and for any unknown kind, formType falls back to TestEngine.
    val kind = args.firstOrNull() ?: "test"
    // SupervisorJob keeps one failed collector from cancelling the other collectors and the store.
    val host = ExampleHost(CoroutineScope(SupervisorJob() + Dispatchers.Default))
    // A deviation's feature has the harvester's initials field (InitialsP), where signing stores the initials.
    if (kind == "deviation") host.server.put(runBlocking { host.server.fetchFeature("mock", "", "test", null) }.let {
        // Field id 9001 is added disabled, so the user can't edit the initials by hand.
        it.copy(pbFields = AttributeList(it.pbFields.fields + FormField("InitialsP", FieldType.STRING, 9001, isEnabled = false, label = "InitialsP")))
    })
    val store = host.store(formType(kind))
    // Blocks until the window is closed.
    application {
        Window(onCloseRequest = ::exitApplication, title = "Form engine example: $kind") {
            MaterialTheme {
                // Both closing the window and the form's back action end the application.
                FormContent(store, isEditing = true, onBack = ::exitApplication)
            }
        }
    }
}
