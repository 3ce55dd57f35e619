/*
 * Wraps LoadMapImages in a cold flow: each collection builds a fresh loader and queries the
 * repository again, so every collector gets one list.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class MapImagesFlow(
    private val globalId: String?,
    private val applyMapImages: Boolean,
    private val owner: FormsFeatureDataSource,
    private val collectionName: String

){

    operator fun invoke(): Flow<List<MapImage>> = flow {
        LoadMapImages(
            globalId = globalId,
            applyMapImages = applyMapImages,
            owner = owner,
            collectionName= collectionName
        ).invoke(this)

    }
}
