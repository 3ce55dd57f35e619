// Stand-in for the product's feature server (outside this module): features, versions and map images kept in memory.
package no.callelor.common.server

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import no.callelor.common.CommonListHelpers
import no.callelor.common.FeatureToSave
import no.callelor.feature.formengine.flow.FeatureRepository
import no.callelor.feature.formengine.flow.MapImage
import no.callelor.feature.formengine.flow.PbFeatureContainer

/**
 * Holds features by global id. A save replaces the stored feature's values (and geometry, when given) and bumps
 * the version of both its global id and its collection, so observers of either key reload.
 * An inspection feature (fetchFeatureFlag) is filed under its contractor order id as global id.
 */
class InMemoryFeatureRepository(
    features: List<PbFeatureContainer> = emptyList(),
    mapImages: Map<String, List<MapImage>> = emptyMap(),
) : FeatureRepository {
    private val features = ConcurrentHashMap<String, PbFeatureContainer>()
    private val mapImages = ConcurrentHashMap(mapImages)
    private val versions = ConcurrentHashMap<String, MutableStateFlow<Long>>()

    init {
        features.forEach { put(it) }
    }

    /** Stores a feature under its global id, replacing any earlier one. */
    fun put(feature: PbFeatureContainer) {
        features[requireNotNull(feature.globalId) { "A stored feature needs a global id" }] = feature
    }

    /** With a global id, that feature; without one, a new feature with the collection's schema and no values. */
    override suspend fun fetchFeature(
        collectionName: String,
        templateName: String,
        globalId: String?,
        orgNum: String?,
    ): PbFeatureContainer =
        if (globalId != null) {
            find(globalId)
        } else {
            val template = features.values.firstOrNull { it.collectionName == collectionName }
                ?: throw NoSuchElementException("No collection $collectionName")
            template.copy(globalId = null, pbValues = CommonListHelpers(), featureExist = false, mapSectionAttachments = emptyList())
        }

    override suspend fun fetchFeatureFlag(orgNum: String?, contractorOrderId: String, isHarvester: Boolean): PbFeatureContainer =
        find(contractorOrderId)

    override suspend fun saveFeature(feature: FeatureToSave, globalId: String): FeatureToSave {
        val stored = find(globalId)
        features[globalId] = stored.copy(
            pbValues = feature.values,
            pbGeometry = feature.geometry ?: stored.pbGeometry,
        )
        version(globalId).update { it + 1 }
        version(stored.collectionName).update { it + 1 }
        return feature
    }

    override fun observeVersion(globalId: String): Flow<Long> = version(globalId)

    override suspend fun getMapImages(globalId: String, collectionName: String): List<MapImage> =
        mapImages[globalId].orEmpty()

    private fun find(globalId: String): PbFeatureContainer =
        features[globalId] ?: throw NoSuchElementException("No feature $globalId")

    private fun version(key: String): MutableStateFlow<Long> = versions.getOrPut(key) { MutableStateFlow(0L) }
}
