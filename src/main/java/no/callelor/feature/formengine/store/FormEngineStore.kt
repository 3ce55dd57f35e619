package no.callelor.feature.formengine.store

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import no.callelor.common.model.InitialResource
import no.callelor.common.model.Resource
import no.callelor.feature.formengine.access.FormEngineRepository
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormIntent
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.PictureAction

/**
 * All collection and dispatch run in the given scope, so cancelling it stops both. The host
 * subclasses the store and handles its picture requests.
 */
abstract class FormEngineStore(
    private val repository: FormEngineRepository,
    private val formTypes: FormEngineTypes,
    private val scope: CoroutineScope
) {
    
    /**
     * With no replay or buffer, emit suspends until the collector takes the intent.
     */
    private val intents = MutableSharedFlow<FormIntent>()

    init {
        // Intents marked debounced wait here before they reach the repository
        scope.launch {
            // Only the last debounced intent within 500 ms of quiet reaches the repository;
            // collectLatest also cancels a handleIntent still running when a newer intent arrives.
            intents.debounce(500).collectLatest { intent ->
                repository.handleIntent(intent)
            }
        }
    }

    /**
     * Upstream stays active 5 s after the last subscriber leaves, and InitialResource is the value
     * before the repository emits.
     */
    val state: StateFlow<Resource<out FormUiModel>> = repository.process(formTypes)
        .stateIn(scope, SharingStarted.WhileSubscribed(5000), InitialResource())

    private val events: MutableSharedFlow<PictureAction> = repository.images

    init {
        // Picture requests (such as taking a picture) go to the host's devices
        scope.launch {
            events.collect { action -> onPictureAction(action) }
        }
    }

    /**
     * The host's part of a picture request, e.g. starting its camera for [PictureAction]s of the
     * kind CaptureImage.
     */
    protected abstract suspend fun onPictureAction(action: PictureAction)

    private val inOrder = Mutex()

    fun dispatch(intent: FormIntent) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Intents marked debounced go through the debounce, others reach the repository at once, one at
            // a time: each queues on the lock from the caller's thread, so they keep the order they came in.
            if (intent.debounced) {
                intents.emit(intent)
            } else {
                inOrder.withLock { repository.handleIntent(intent) }
            }
        }
    }
}
