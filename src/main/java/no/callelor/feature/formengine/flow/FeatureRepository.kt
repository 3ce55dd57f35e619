/*
 * Declares the data operations the form flows rely on: fetching and saving features, observing a
 * feature's version as a flow, and loading map images by global id.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.Flow
import no.callelor.common.FeatureToSave

interface FeatureRepository {
    suspend fun fetchFeature(
        collectionName: String,
        templateName: String,
        globalId: String?,
        orgNum: String?,
    ): PbFeatureContainer

    /**
     * Implementations that do not override this throw UnsupportedOperationException.
     */
    suspend fun fetchFeatureFlag(
        orgNum: String?,
        contractorOrderId: String,
        isHarvester: Boolean,
    ): PbFeatureContainer = unsupported()

    suspend fun saveFeature(feature: FeatureToSave, globalId: String): FeatureToSave

    fun observeVersion(globalId: String): Flow<Long>

    suspend fun getMapImages(globalId: String, collectionName: String): List<MapImage>

    private companion object {
        fun unsupported(): Nothing =
            throw UnsupportedOperationException("Egenkontroll feature flow is not supported")
    }
}
