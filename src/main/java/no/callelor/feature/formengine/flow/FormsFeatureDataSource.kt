/*
 * Loads a form feature through FeatureRepository, attaches map images, and reloads the feature
 * when the stored version or a local refresh counter changes. Results come out as Loading,
 * ModelSuccess or FailureResult. loadFeatureFlow fetches once, then merges version changes with
 * the counter bumps from emitNextCount, and FeatureCollector refetches on each.
 * observeFeatureChanges instead combines the version with map images that are requested again for
 * each counter value. saveFeature passes writes through and rewraps any failure in a new
 * Exception.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart

import no.callelor.common.FeatureToSave
import no.callelor.common.Logger
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess
import no.callelor.util.toExceptionMessage

class FormsFeatureDataSource(internal val repository: FeatureRepository) {

    internal val logTag = "FormsFeatureDataSource"

    /**
     * flatMapLatest cancels the previous map-image flow whenever the counter changes, so only
     * images from the latest refresh reach the combine. combineTransform runs FeatureLoader with
     * the newest version and image list each time either input emits. It produces nothing until
     * both inputs have emitted once, and onStart puts Loading ahead of that.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeFeatureChanges(
        orgNum: String?,
        contractorOrderId: String,
        featureId: String,
        globalId: String?,
        collectionName: String?,
        isHarvester: Boolean = false
    ): Flow<FeatureResult<PbFeatureContainer>> =
        combineTransform<Long, List<MapImage>, FeatureResult<PbFeatureContainer>>(
            repository.observeVersion(globalId ?: collectionName.orEmpty()),
            counter.flatMapLatest {
                MapImagesFlow(globalId, true, this, collectionName.orEmpty())()
            }
        ) { version, mapImages ->
            FeatureLoader(this@FormsFeatureDataSource, collectionName.orEmpty(), featureId, globalId, orgNum, contractorOrderId)
                .invoke(this, version, mapImages)
        }.onStart { emit(Loading) }

    fun loadFeatureFlow(
        orgNum: String,
        contractorOrderId: String,
        isHarvester: Boolean,
        applyMapImages: Boolean
    ): Flow<FeatureResult<PbFeatureContainer>> = flow {
        emit(Loading)
        try {
            val feature = fetchFeature(orgNum, contractorOrderId, isHarvester, applyMapImages)
            // Both reload sources use drop(1) to skip the value each holds at subscription,
            // because the fetch just above already reflects it. For counter, a MutableStateFlow,
            // that skipped value is its current count.
            emit(ModelSuccess(feature))

            // Reload the feature whenever the stored version or the refresh counter changes.
            merge(
                repository.observeVersion(feature.globalId ?: feature.collectionName).drop(1),
                FlowMapper(counter.drop(1))
            )
                .collect(
                    FeatureCollector(
                        this,
                        this@FormsFeatureDataSource,
                        orgNum,
                        contractorOrderId,
                        isHarvester,
                        applyMapImages
                    )
                )
        } catch (e: Exception) {
            // Cancellation is rethrown so the flow stays cancellable. Catching it here would emit
            // a FailureResult after the collector had been cancelled.
            if (e is CancellationException) throw e
            Logger.log(logTag, "Failed to get egenkontroll feature", e)
            emit(FailureResult(e))
        }
    }

    fun observeFeatures(): Flow<FeatureResult<PbFeatureContainer>> =
        flow {
            emit(Loading)
        }

    /**
     * Starts at 1. Its changes matter, not its value. As a StateFlow it conflates, so rapid bumps
     * may reach collectors only as the latest value.
     */
    private val counter : MutableStateFlow<Int> = MutableStateFlow(1)

    /**
     * Each call raises the count by one, for example from 1 to 2. That change triggers one reload
     * in whichever feature flow is collecting.
     */
    suspend fun emitNextCount() {
        counter.emit(counter.value + 1)
    }

    suspend fun saveFeature(feature: FeatureToSave, featureId: String): FeatureToSave {
        try {
            Logger.log(logTag, "Save feature $featureId")
            return repository.saveFeature(feature, featureId)

        } catch (e: Exception) {
            Logger.log(logTag, "Failed to get saved feature", e)
            // The message from toExceptionMessage is tried first. When that returns null, the new
            // message falls back to a prefixed copy of the original message.
            throw Exception(e.toExceptionMessage() ?: "Klarte ikke lagre: ${e.message}")
        }
    }

    internal suspend fun fetchFeature(
        orgNum: String,
        contractorOrderId: String,
        isHarvester: Boolean,
        applyMapImages: Boolean
    ): PbFeatureContainer {
        val feature = repository.fetchFeatureFlag(orgNum, contractorOrderId, isHarvester)

        // Map images are fetched only when they are requested and the feature has a globalId.
        // Otherwise mapSectionAttachments is set to an empty list.
        return if (applyMapImages && feature.globalId != null) {
            val mapImages =
                repository.getMapImages(feature.globalId, feature.collectionName)
            feature.copy(mapSectionAttachments = mapImages)
        } else feature.copy(mapSectionAttachments = emptyList())
    }
}
