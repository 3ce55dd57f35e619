/*
 * Emits exactly one list of map images into a collector. The list comes from the owner's
 * repository only when a global id is present and applyMapImages is true, and is empty otherwise.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector

class LoadMapImages(
    private val globalId: String?,
    private val applyMapImages: Boolean,
    private val owner: FormsFeatureDataSource,
    private val collectionName: String
) {

    suspend operator fun invoke(collector: FlowCollector<List<MapImage>>) {
        val mapSectionAttachments =
            if (globalId != null && applyMapImages) {
                // Repository exceptions are not caught here and propagate to the caller.
                owner.repository.getMapImages(globalId, collectionName)
            } else {
                emptyList()
            }

        collector.emit(mapSectionAttachments)
    }

}
