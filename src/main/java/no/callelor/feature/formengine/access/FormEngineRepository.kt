/*
 * Serves a form screen: process turns a form type into a flow of mapped form content, handleIntent
 * takes the screen's actions, and saveForm writes the form back by save type. The chosen form
 * source is combined with an editable flag, the engine state, the data source's flow and the
 * config store's attachments, and each emission is mapped by FormMapLambda, which is given apply
 * for the logic passes and saveMapFeature for map features. Value intents reach the valueSubmitter
 * with a callback that holds the receipts flow, and receipts plus the processing state make up the
 * state that process combines, so user input feeds back into the mapped form. Saves switch the
 * processing state to Loading and back, upload attachments listed in the config store, and end
 * with persistence.complete, some also clearing the config store.
 */
package no.callelor.feature.formengine.access

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.flowOn

import no.callelor.common.Logger
import no.callelor.common.StoredImage
import no.callelor.common.AttributeList
import no.callelor.common.model.Outcome
import no.callelor.common.model.Resource
import no.callelor.common.model.ResourceSuccess
import no.callelor.common.model.notification.Notifier
import no.callelor.common.model.result.FormPersistence
import no.callelor.common.model.storage.FileStorage
import no.callelor.feature.formengine.access.api.DefaultForestFireApi
import no.callelor.feature.formengine.access.api.DefaultWorkOrderApi
import no.callelor.feature.formengine.access.api.DeviationApi
import no.callelor.feature.formengine.access.api.ForestFireApi
import no.callelor.feature.formengine.access.api.WorkOrderApi
import no.callelor.feature.formengine.access.builder.FormBuilder
import no.callelor.feature.formengine.access.logic.LogicEngine
import no.callelor.feature.formengine.access.source.StubSessionSource
import no.callelor.feature.formengine.access.usecase.StartFireUseCase
import no.callelor.feature.formengine.access.values.ValueSubmitter
import no.callelor.feature.formengine.data.FormDefinition
import no.callelor.feature.formengine.data.FormEngineService
import no.callelor.feature.formengine.data.MapFeatureRepository
import no.callelor.feature.formengine.data.config.ConfigStore
import no.callelor.feature.formengine.flow.EmitLoadingThenError
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.image.ImageManager
import no.callelor.feature.formengine.model.TakeMapSectionImage
import no.callelor.feature.formengine.model.FloatChange
import no.callelor.feature.formengine.model.CaptureImage
import no.callelor.feature.formengine.model.FinishPage
import no.callelor.feature.formengine.model.DeletePersistedImage
import no.callelor.feature.formengine.model.FeatureSave
import no.callelor.feature.formengine.model.ForestFireSave
import no.callelor.feature.formengine.model.FormContent
import no.callelor.feature.formengine.model.FormEngineIntent
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormEngineTypes.Deviation
import no.callelor.feature.formengine.model.FormEngineTypes.Feature
import no.callelor.feature.formengine.model.FormEngineTypes.ForestFire
import no.callelor.feature.formengine.model.FormEngineTypes.FromViewModel
import no.callelor.feature.formengine.model.FormEngineTypes.MapFeature
import no.callelor.feature.formengine.model.FormEngineTypes.PreCheckSigning
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.ImageEvent
import no.callelor.feature.formengine.model.MapFeatureSave
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.model.ViewExistingPicture
import no.callelor.feature.formengine.model.ViewNewPicture
import no.callelor.feature.formengine.model.DeleteNewMapImage
import no.callelor.feature.formengine.model.DecimalChange
import no.callelor.feature.formengine.model.SaveForm
import no.callelor.feature.formengine.model.SetChoice
import no.callelor.feature.formengine.model.SetDate
import no.callelor.feature.formengine.model.SetNumber
import no.callelor.feature.formengine.model.SetText
import no.callelor.feature.formengine.model.SetValue
import no.callelor.feature.formengine.model.SigningSave
import no.callelor.feature.formengine.model.TakePhoto
import no.callelor.feature.formengine.model.TestSave
import no.callelor.feature.formengine.model.ViewNewImage
import no.callelor.feature.formengine.model.ViewPersistedImage
import no.callelor.feature.formengine.model.PreCheckSigningSave
import no.callelor.library.feature.common.datasource.FormDataSource
import no.callelor.library.feature.common.events.EventLogger

/**
 * Repository that loads forms, applies the form logic, handles intents from the form UI
 * and saves forms.
 */
class FormEngineRepository(
    private val messages: FieldAccessResolver,
    private val formEngineService: FormEngineService,
    private val notifier: Notifier,
    private val logicEngine: LogicEngine,
    private val valueSubmitter: ValueSubmitter,
    private val formBuilder: FormBuilder,
    private val dataSource: FormDataSource,
    private val viewModelMapper: ViewModelMapper = UnsupportedFeatureFlowProvider(),
    private val persistence: FormPersistence,
    private val imageManager: ImageManager,
    private val fileStorage: FileStorage,
    private val mapFeatureRepository: MapFeatureRepository,
    private val eventLogger: EventLogger,
    private val configStore: ConfigStore,
    private val deviationApi: DeviationApi = StubSessionSource(),
    private val forestFireApi: ForestFireApi = DefaultForestFireApi(),
    private val workOrderApi: WorkOrderApi = DefaultWorkOrderApi(),
    private val startFireUseCase: StartFireUseCase = StartFireUseCase(formEngineService)
) {
    /**
     * Log tag for every message here; it is also passed to FormMapLambda and to handleFormError,
     * so their messages carry the same tag.
     */
    private val TAG: String = "FormEngineRepository"

    // Image events for the UI, such as requests to capture a new image
    val images: MutableSharedFlow<ImageEvent> = MutableSharedFlow()

    // Backing field for the form engine state data flow.
    private val formEngineState: MutableStateFlow<ProcessingState> =
        MutableStateFlow(ProcessingState.WaitingForUserInput)

    // Backing field for the list of receipts associated with the form
    private val formEngineReceipts: MutableStateFlow<List<FormReceipt>> = MutableStateFlow(listOf())

    // The combined flow representing the current form engine state.
    private val state: Flow<FormEngineState> = combine(
        formEngineState,
        formEngineReceipts
    ) { processingState, receipts ->
        FormEngineState(processingState, receipts)
    }

    // Callback handed to the value submitter together with each value intent
    private val intentDispatcher: suspend (Int, Any?) -> Unit = InputUpsertLambda(formEngineReceipts)::invoke

    /**
     * Loads the form for the given type and combines it with the editable flag (deviations only),
     * the current state, the data source and the config store.
     *
     * @param formEngineType The type of form to load.
     * @return A flow emitting the loaded form content.
     */
    fun process(formEngineType: FormEngineTypes): Flow<Outcome<out FormContent>> {
        // Feature and PreCheckSigning pass an empty template name, while MapFeature passes its
        // template name and no org number. The flows are made on collection, so a plug-in that
        // throws when asked reaches the screen as a failure.
        val formFlow: Flow<Outcome<PbFeatureContainer>> = flow { emitAll(when (formEngineType) {
            is Deviation -> formEngineService.loadFeatureFlow(
                formEngineType.orgNum,
                formEngineType.orderId,
                formEngineType.isHarvester,
                formEngineType.hasMapImageAttachment
            )

            is ForestFire -> {
                // flatMapLatest cancels the dispatch for an earlier search result as soon as a
                // newer one arrives, so only the latest result drives the forest fire form.
                forestFireApi.searchByKey(formEngineType.orderId).flatMapLatest { result ->
                    flow { FormFireFlow(startFireUseCase, formEngineType).dispatch(this, result) }
                }
            }

            is TestEngine -> flow { EmitLoadingThenError(formEngineService)(this) }

            is Feature -> {
                // A null orderId becomes an empty string here, while PreCheckSigning passes its
                // orderId unchanged; FeatureFlow then wraps the service flow together with the
                // type.
                FeatureFlow(formEngineService.observeFeatureChanges(
                    formEngineType.orgNum,
                    formEngineType.orderId.orEmpty(),
                    "",
                    formEngineType.globalId,
                    formEngineType.collectionName
                ), formEngineType)
            }

            is PreCheckSigning -> {
                // Passed on without a wrapper, unlike Feature and MapFeature, so the service flow
                // reaches the mapping as it is.
                formEngineService.observeFeatureChanges(
                    formEngineType.orgNum,
                    formEngineType.orderId,
                    "",
                    formEngineType.globalId,
                    formEngineType.collectionName
                )
            }

            is FromViewModel -> {
                // The view model id picks the flow from the mapper; with the default
                // UnsupportedFeatureFlowProvider this branch depends on what that provider emits
                // or throws.
                viewModelMapper.featureFlow(formEngineType.viewModelId)
            }

            is MapFeature -> {
                // The org number is null for map features, and the template name comes from the
                // type instead of being empty.
                MapFeatureFlow(formEngineService.observeFeatureChanges(
                    null,
                    formEngineType.orderId,
                    formEngineType.templateName,
                    formEngineType.globalId,
                    formEngineType.collectionName
                ), formEngineType)
            }
        }) }
        // apply and saveMapFeature are private and are not called anywhere else in this class, so
        // handing them to FormMapLambda is how the logic passes and map feature saving take part
        // in mapping.
        val formMapLambda = FormMapLambda(mapFeatureRepository, messages, TAG, formEngineType, ::apply, ::saveMapFeature)
        // Every source takes part: the form, the editable flag, the user's inputs and state, the
        // data source and the pending attachments, so a change in any of them maps the form again.
        // combine waits until every source has emitted once before anything reaches the caller.
        return combine(
            formFlow,
            if (formEngineType is Deviation) {
                // Only deviations ask the deviation API whether the form can be edited; the flow
                // wrapper delays the observeValue call until collection, so a throwing call lands
                // in the catch below.
                flow { emitAll(deviationApi.observeValue(formEngineType.orgNum, formEngineType.orderId)) }
            } else {
                // Every other type is editable; this flow emits once, which is enough for combine
                // to start and then keeps reusing true.
                flowOf(true)
            },
            state,
            dataSource.observe(),
            configStore.attachments
        ) { result, isEditable, userState, isPersisted, attachments ->
            formMapLambda.map(result, isEditable, userState, isPersisted, attachments)
        }
            .catch { handleFormError(it, TAG) }
            .flowOn(Dispatchers.IO)
    }

    /**
     * Runs the logic engine on the form rows until nothing changes, at most five passes.
     * On failure an error is shown and the original rows are returned.
     *
     * @param metadata The rows to apply logic to.
     * @return The rows after the last pass.
     */
    private suspend fun apply(metadata: List<FormRow>, fields: AttributeList): List<FormRow> {
        // Caps the loop so logic rules that keep changing each other's rows cannot run forever.
        val maxIterations = 5
        var modified = metadata
        try {
            repeat(maxIterations) { iteration ->
                Logger.debug(
                    TAG,
                    "Iteration: $iteration"
                )
                // Each pass takes the previous pass's rows; for example, rows that change on
                // passes 0 and 1 but not on pass 2 return after three logic calls.
                val newMetadata = logicEngine.apply(modified, fields)
                when {
                    // Structural equality of the row lists decides that the logic has settled; the
                    // unchanged list is returned right away.
                    modified == newMetadata -> {
                        Logger.debug(
                            TAG,
                            "No new changes"
                        )
                        return newMetadata
                    }

                    // On the fifth pass, iteration 4, the rows are returned even if they still
                    // changed, so the result may not be settled.
                    iteration == maxIterations - 1 -> {
                        Logger.info(
                            TAG,
                            "Max iterations"
                        )
                        return newMetadata
                    }

                    else -> {
                        modified = newMetadata
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception from any pass drops all changes made so far: the user sees a generic
            // error and the rows given to the method come back unchanged.
            Logger.error(
                TAG,
                "Failed to apply logic",
                e
            )
            notifier.showError(messages.genericError())
            return metadata
        }
        return modified
    }

    /**
     * Handles an intent from the form UI: value changes, saving, closing and image actions.
     *
     * @param intent The intent triggered from the UI.
     */
    suspend fun handleIntent(intent: FormEngineIntent) {
        Logger.debug(
            TAG,
            "Intent: $intent"
        )
        // All seven value intents share the same submitter and dispatcher, so receipts are updated
        // the same way whatever kind of value changed.
        when (intent) {
            is SetValue -> valueSubmitter.submit(intent, intentDispatcher)
            is SetText -> valueSubmitter.submit(intent, intentDispatcher)
            is SetNumber -> valueSubmitter.submit(intent, intentDispatcher)
            is SetDate -> valueSubmitter.submit(intent, intentDispatcher)
            is SetChoice -> valueSubmitter.submit(intent, intentDispatcher)
            is FloatChange -> valueSubmitter.submit(intent, intentDispatcher)
            is DecimalChange -> valueSubmitter.submit(intent, intentDispatcher)
            is SaveForm -> saveForm(intent)

            is FinishPage -> deleteForm()
            is TakePhoto -> {
                // The pattern gives two-digit day, month and year followed by hours, minutes and
                // seconds, so the file name only changes from one second to the next.
                val timestamp =
                    SimpleDateFormat("dd.MM.yy_HH:mm:ss").format(
                        Date()
                    )
                // The storage decides the folder; only the file's absolute path is sent with the
                // capture request, together with the same timestamp.
                val file =
                    fileStorage.file("$timestamp.jpg")
                // Emitting on a MutableSharedFlow without replay suspends until subscribers take
                // the event and reaches only those collecting at that moment.
                images.emit(
                    CaptureImage(
                        file.absolutePath,
                        timestamp,
                        intent.collectionName,
                        intent.parentFeatureId
                    )
                )
            }

            is TakeMapSectionImage -> imageManager.addImage(intent.orgNum, intent.orderId)

            // FieldAccessResolver gives a saved picture's address first and its file name second
            is ViewExistingPicture -> imageManager.showImage(intent.globalId)

            is ViewNewPicture -> imageManager.showImage(intent.filePath)

            is DeleteNewMapImage -> {
                imageManager.removeImage(intent.fileName)
            }

            is ViewNewImage -> {
                viewNewImage(intent)
            }

            is ViewPersistedImage -> {
                viewPersistedImage(intent)
            }

            is DeletePersistedImage -> {
                deletePersistedImage(intent)
            }
        }
    }

    private suspend fun viewPersistedImage(image: ViewPersistedImage) {
        try {
            // The stored image is fetched by global id, collection and file name, then decoded
            // through StoredImage before it is shown.
            val bytes = imageManager.loadImage(image.globalId, image.collectionName, image.fileName)
            val storedImage = StoredImage.from(bytes)
            // A fixed temp name means each view overwrites the file written for the previous
            // persisted image.
            val file = fileStorage.file("map_imape_temp.png")
            file.writeBytes(storedImage.image.bytes)
            imageManager.showImage(file)
        } catch (e: Exception) {
            notifier.showError(messages.genericError())
            Logger.warn(
                TAG,
                "Failed to view persisted image",
                e
            )
        }
    }

    private suspend fun viewNewImage(image: ViewNewImage) {
        try {
            // New images use their own fixed temp file, separate from the one for persisted
            // images, and each view overwrites it.
            val file = fileStorage.file("map_image_temp.png")
            file.writeBytes(image.image.toByteArray())
            imageManager.showImage(file)
        } catch (e: Exception) {
            notifier.showError(messages.genericError())
            Logger.warn(
                TAG,
                "Failed to view new image",
                e
            )
        }
    }

    private suspend fun deletePersistedImage(image: DeletePersistedImage) {
        try {
            imageManager.deleteImage(image.globalId, image.collectionName, image.fileName)
            // Runs only after the delete succeeded, so a failed delete shows an error and leaves
            // the count as it was.
            formEngineService.emitNextCount()
        } catch (e: Exception) {
            notifier.showError(messages.genericError())
            Logger.warn(
                TAG,
                "Failed to delete persisted image",
                e
            )
        }
    }

    /**
     * Saves the form according to the save type of the intent. The state is set to loading while
     * saving and restored to the previous state when saving fails.
     */
    private suspend fun saveForm(intent: SaveForm) {
        // Each save type that writes data first records the current state and shows Loading; on
        // failure it emits the recorded state again, so the screen goes back to where it was.
        when (val type = intent.type) {
            is SigningSave -> {
                val previousState = formEngineState.value
                formEngineState.emit(ProcessingState.Loading)
                // Signing is started before the try block, and every failure inside the try is
                // paired with abortSigning below.
                deviationApi.startSigning()
                try {
                    // A missing signature throws IllegalArgumentException, which the catch handles
                    // like any other failure: signing is aborted and the state restored.
                    require(type.signature != null) {
                        "Signatur mangler. Velg bruker/rolle p\u00e5 nytt f\u00f8r du signerer."
                    }
                    // Here images are uploaded before the form is built and saved, the opposite of
                    // the feature and precheck order.
                    syncImages(type.remoteId, type.layerId)
                    val form = formBuilder.build(intent.definition, intent.rows, intent.formValid, type.signature)
                    // The feature is saved under the remote id when it has one, otherwise under
                    // the layer id.
                    formEngineService.saveFeature(form, type.remoteId ?: type.layerId)
                    // The result of submitting the signing is the value later handed to
                    // persistence.complete.
                    val result = deviationApi.submitSigning()
                    notifier.show(messages.savedMessage(type.title))
                    // The state returns to waiting before the form is completed, and the config
                    // store is not cleared on this path.
                    formEngineState.emit(ProcessingState.WaitingForUserInput)
                    persistence.complete(result)
                } catch (e: Exception) {
                    Logger.error(
                        TAG,
                        "Failed to save form",
                        e
                    )
                    // Ends the signing session that startSigning opened, whichever step in the try
                    // failed.
                    deviationApi.abortSigning()
                    notifier.showError(messages.errorMessage(e))
                    formEngineState.emit(previousState)
                }
            }

            is ForestFireSave -> {
                val previousState = formEngineState.value
                formEngineState.emit(ProcessingState.Loading)
                try {
                    val form = formBuilder.build(intent.definition, intent.rows, intent.formValid, null)
                    // The key comes from the definition, global id first and collection name when
                    // that is null, not from the save type.
                    formEngineService.saveFeature(form, intent.definition.globalId ?: intent.definition.collectionName)
                    // Forest fire state is cleared only after the save succeeded; a failed save
                    // keeps it for another attempt.
                    forestFireApi.clearState()
                    formEngineState.emit(ProcessingState.WaitingForUserInput)
                    // Completes without an argument and leaves the config store as it is, unlike
                    // deleteForm.
                    persistence.complete()
                } catch (e: Exception) {
                    Logger.error(
                        TAG,
                        "Failed to save forest fire form",
                        e
                    )
                    notifier.showError(messages.genericError())
                    formEngineState.emit(previousState)
                }
            }

            is FeatureSave -> {
                val previousState = formEngineState.value
                formEngineState.emit(ProcessingState.Loading)
                try {
                    val form = formBuilder.build(intent.definition, intent.rows, intent.formValid, null)
                    // The form is saved before images are uploaded, so a failed upload still
                    // leaves the saved form behind while the state goes back.
                    formEngineService.saveFeature(form, type.remoteId ?: type.layerId)
                    syncImages(type.remoteId, type.layerId)
                    formEngineState.emit(ProcessingState.WaitingForUserInput)
                    // Must run after syncImages, because it clears the config store whose
                    // attachment lists syncImages reads.
                    deleteForm()
                } catch (e: Exception) {
                    Logger.debug(
                        TAG,
                        "Failed to save form",
                        e
                    )
                    // The exception's own message goes to the user, with "Error" when it has none,
                    // and the failure is logged only at debug level.
                    notifier.show(e.message ?: "Error")
                    formEngineState.emit(previousState)
                }
            }

            is PreCheckSigningSave -> {
                val previousState = formEngineState.value
                formEngineState.emit(ProcessingState.Loading)
                try {
                    val form = formBuilder.build(intent.definition, intent.rows, intent.formValid, null)
                    formEngineService.saveFeature(form, type.remoteId ?: type.layerId)
                    syncImages(type.remoteId, type.layerId)
                    // The form and its images are already saved when the work order flag is
                    // checked, so a refused flag does not undo them.
                    val accepted = workOrderApi.getFlag()
                    if (!accepted) {
                        // Thrown into the catch below, so this message is the text the notifier
                        // shows and the previous state comes back.
                        throw IllegalStateException("Failed to accept work order")
                    }
                    formEngineState.emit(ProcessingState.WaitingForUserInput)
                    deleteForm()
                } catch (e: Exception) {
                    Logger.debug(
                        TAG,
                        "Failed to save precheck signing",
                        e
                    )
                    notifier.show(e.message ?: "Error")
                    formEngineState.emit(previousState)
                }
            }

            is TestSave -> {
                // Test saves skip building and saving and go straight to completing the form and
                // clearing the config store.
                notifier.show("Test engine success")
                deleteForm()
            }

            is MapFeatureSave -> {
                // Map features are emitted through saveMapFeature during mapping, so this save
                // type only logs.
                Logger.error(
                    TAG,
                    "Map features saved in map"
                )
            }
        }
    }

    /**
     * Uploads the pending images; the new map images are only uploaded when the form has a
     * remote id.
     */
    private suspend fun syncImages(remoteId: String?, layerId: String) {
        // Pending attachments are uploaded even when remoteId is null; the upload name is the last
        // part of the path, so "/a/b/c.jpg" is sent as "c.jpg".
        for (item in configStore.imageAttachments) {
            imageManager.uploadImage(remoteId, layerId, File(item.filePath).name, item.filePath)
        }
        // Pending uploads happen for both new and existing forms; a map image needs a remote id,
        // so a form that has never been stored remotely stops here.
        if (remoteId == null) {
            return
        }
        // Map image attachments go up only under a remote id, with their name taken from the path
        // the same way.
        for (mapImage in configStore.mapImageAttachments) {
            imageManager.uploadImage(remoteId, layerId, File(mapImage.filePath).name, mapImage.filePath)
        }
    }

    // Builds the map feature form from the loaded definition and saves it in the map
    private suspend fun saveMapFeature(
        formEngineType: FormEngineTypes,
        resource: Resource<*>?,
        content: FormContent
    ) {
        // Any other form type does nothing, so only map feature forms reach the map repository.
        if (formEngineType is MapFeature) {
            // The resource must be a non-null ResourceSuccess whose data is a FormDefinition;
            // anything else throws here.
            val form = formBuilder.build(
                (resource!! as ResourceSuccess<*>).data as FormDefinition,
                content.rows,
                content.formValid,
                null
            )
            // The validity flag travels with the built form, so the map side knows whether the
            // content passed validation.
            mapFeatureRepository.emitFeature(form, content.formValid)
        }
    }

    /**
     * Completes the form and clears the config store.
     */
    private suspend fun deleteForm() {
        // Completion is sent before the config store is cleared, so its attachment lists are
        // emptied last.
        persistence.complete(true)
        configStore.clear()
    }
}
