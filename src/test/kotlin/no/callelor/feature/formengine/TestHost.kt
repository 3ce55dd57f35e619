package no.callelor.feature.formengine

import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import no.callelor.common.model.feature.FeatureModel
import no.callelor.common.model.log.ErrorLog
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.result.FormPersistence
import no.callelor.common.model.storage.FileStorage
import no.callelor.common.server.InMemoryFeatureRepository
import no.callelor.feature.formengine.access.FeatureFlowProvider
import no.callelor.feature.formengine.access.FieldAccessResolver
import no.callelor.feature.formengine.access.FormEngineRepository
import no.callelor.feature.formengine.access.UnsupportedFeatureFlowProvider
import no.callelor.feature.formengine.access.logic.LogicEngine
import no.callelor.feature.formengine.access.source.FalseFlagProvider
import no.callelor.feature.formengine.access.source.FlagProvider
import no.callelor.feature.formengine.access.source.QueryGateway
import no.callelor.feature.formengine.access.source.SessionSource
import no.callelor.feature.formengine.access.source.StubQueryGateway
import no.callelor.feature.formengine.access.source.StubSessionSource
import no.callelor.feature.formengine.access.submit.FormValueSubmitter
import no.callelor.feature.formengine.domain.assembly.FormAssembler
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.MapImage
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource
import no.callelor.feature.formengine.image.ImageManager
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.events.EventLogger
import no.callelor.library.feature.common.store.CommonStore

/**
 * A host as the tests join the engine: the in-memory feature server, the host objects recording what the engine
 * hands them, and [repository] over them. Plug-ins left at their defaults are the repository's own defaults.
 *
 * @param features what the server holds; the mock form (as "test" in "mock") unless given.
 * @param persisted whether the data source reports the form persisted (a deviation signs only then).
 * @param signs what a signing's snapshot returns; null leaves the default session source, which refuses.
 * @param flag what the flag provider answers; null leaves the default provider.
 * @param recordsGateway whether the query gateway is one recording its resets in [cleared] rather than the default.
 * @param featureFlow where a FromViewModel form comes from.
 */
open class TestHost(
    features: List<PbFeatureContainer> = listOf(MockFormFactory.createMockForm()),
    mapImages: Map<String, List<MapImage>> = emptyMap(),
    private val persisted: Boolean = false,
    private val signs: String? = null,
    private val flag: Boolean? = null,
    private val recordsGateway: Boolean = false,
    private val featureFlow: FeatureFlowProvider = UnsupportedFeatureFlowProvider(),
) {
    /**
     * Copy-on-write lists, so engine code on other threads can append while a test reads them.
     */
    val notices: MutableList<String> = CopyOnWriteArrayList()
    /** The notifier's errors and the error log's lines. */
    val errors: MutableList<String> = CopyOnWriteArrayList()
    val completed: MutableList<Any?> = CopyOnWriteArrayList()
    val signing: MutableList<String> = CopyOnWriteArrayList()
    val cleared: MutableList<Boolean> = CopyOnWriteArrayList()
    /**
     * Each host gets a fresh temporary directory, and the server, image manager and repository all
     * store their files in it.
     */
    val dir: File = Files.createTempDirectory("form-engine").toFile()
    val storage = object : FileStorage {
        override fun file(name: String) = File(dir, name)
    }
    val server = InMemoryFeatureRepository(features, mapImages, storage)
    val attachments = FormAttachmentInMemoryHolderDataSource()
    val imageManager = ImageManager(storage, attachments)
    val mapFeatures = FeatureStateStore()
    val texts = object : FeatureModel {
        // Returns the key itself, so tests compare texts against their keys, such as "signKey".
        override suspend fun getString(key: Any): String = key.toString()
    }
    /**
     * Built once per host, so every repository from it shares the submitter. Its logged lines land
     * in errors along with the notifier's.
     */
    val valueSubmitter = FormValueSubmitter(texts, object : ErrorLog {
        override fun record(message: String) { errors += message }
    })

    /** A new repository over this host, with its own store. */
    fun repository(): FormEngineRepository {
        // Each repository gets a fresh store. Repositories from one host share the server, files
        // and recorders but no store state.
        val store = CommonStore()
        return FormEngineRepository(
            messages = FieldAccessResolver(texts, store, PbFieldIds(texts)),
            formEngineService = FormsFeatureDataSource(server),
            notifier = object : Notifier {
                override fun show(message: String) { notices += message }
                override fun showError(message: String) { errors += message }
            },
            logicEngine = LogicEngine(store),
            valueSubmitter = valueSubmitter,
            formBuilder = FormAssembler(),
            dataSource = FormDataSource(persisted),
            viewModelMapper = featureFlow,
            persistence = object : FormPersistence {
                override suspend fun complete(result: Any?) { completed += result }
            },
            imageManager = imageManager,
            fileStorage = storage,
            mapFeatureRepository = mapFeatures,
            eventLogger = EventLogger(),
            configStore = attachments,
            deviationApi = signs?.let { signed ->
                object : SessionSource {
                    override suspend fun startSigning(): Any = "started".also { signing += it }
                    // Always emits a single true, whatever the value type and key.
                    override fun observeValue(valueType: String, key: String): Flow<Boolean> = flowOf(true)
                    override suspend fun submitSigning(): Any = signed.also { signing += it }
                    override suspend fun abortSigning(): Any = "aborted".also { signing += it }
                }
            } ?: StubSessionSource(),
            forestFireApi = if (recordsGateway) object : QueryGateway {
                override fun observeResult(): Flow<*> = emptyFlow<Any>()
                override suspend fun clearState() { cleared += true }
                override fun searchByKey(key: String): Flow<String> = flowOf(key)
            } else StubQueryGateway(),
            workOrderApi = flag?.let { answer ->
                object : FlagProvider {
                    override suspend fun getFlag(): Boolean = answer
                }
            } ?: FalseFlagProvider(),
        )
    }
}
