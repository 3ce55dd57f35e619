// Stand-in for the product's feature server (outside this module): features, versions and map images kept in memory,
// and the images a form stored in the host's file storage.
package no.callelor.common.server

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import no.callelor.common.CommonListHelpers
import no.callelor.common.FeatureToSave
import no.callelor.common.StoredAttachment
import no.callelor.common.model.storage.FileStorage
import no.callelor.feature.formengine.flow.FeatureRepository
import no.callelor.feature.formengine.flow.MapImage
import no.callelor.feature.formengine.flow.PbFeatureContainer

/**
 * Holds features by global id. A save replaces the stored feature's values (and geometry, when given) and bumps
 * the version of both its global id and its collection, so observers of either key reload.
 * An inspection feature (fetchFeatureFlag) is filed under its contractor order id as global id.
 * With [storage], the images stored for a feature (images/<collection>/<global id>/ there) are listed with it:
 * map-section images (map_section_*) among its map images, the others among its saved pictures; a change to them
 * makes every version observer reload.
 */
class InMemoryFeatureRepository(
    features: List<PbFeatureContainer> = emptyList(),
    mapImages: Map<String, List<MapImage>> = emptyMap(),
    private val storage: FileStorage? = null,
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
            withStoredPictures(find(globalId))
        } else {
            val template = features.values.firstOrNull { it.collectionName == collectionName }
                ?: throw NoSuchElementException("No collection $collectionName")
            template.copy(globalId = null, pbValues = CommonListHelpers(), featureExist = false, mapSectionAttachments = emptyList())
        }

    override suspend fun fetchFeatureFlag(orgNum: String?, contractorOrderId: String, isHarvester: Boolean): PbFeatureContainer =
        withStoredPictures(find(contractorOrderId))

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

    /** With [storage], the version is passed on again when the stored images change, so its observers reload. */
    override fun observeVersion(globalId: String): Flow<Long> =
        if (storage == null) version(globalId) else combine(version(globalId), storedImageChanges()) { version, _ -> version }

    /** The files under the storage's images folder, looked at every 200 ms and passed on when they change. */
    private fun storedImageChanges(): Flow<List<File>> = flow {
        while (true) {
            emit(storage!!.file("images").walk().filter { it.isFile }.toList())
            delay(200)
        }
    }.distinctUntilChanged()

    override suspend fun getMapImages(globalId: String, collectionName: String): List<MapImage> =
        mapImages[globalId].orEmpty() + storedImages(globalId, collectionName, mapSections = true)
            .map { MapImage(it.name, it.absolutePath, it.name) }

    private fun withStoredPictures(feature: PbFeatureContainer): PbFeatureContainer = feature.copy(
        pbAttachment = feature.pbAttachment?.let { measure ->
            measure.copy(attachments = measure.attachments + storedImages(feature.globalId!!, feature.collectionName, mapSections = false)
                .map { StoredAttachment(it.name, it.absolutePath, it.name) })
        },
    )

    private fun storedImages(globalId: String, collectionName: String, mapSections: Boolean): List<File> =
        storage?.file("images")?.resolve(collectionName)?.resolve(globalId)?.listFiles().orEmpty()
            .filter { it.name.startsWith("map_section_") == mapSections }.sortedBy { it.name }

    private fun find(globalId: String): PbFeatureContainer =
        features[globalId] ?: throw NoSuchElementException("No feature $globalId")

    private fun version(key: String): MutableStateFlow<Long> = versions.getOrPut(key) { MutableStateFlow(0L) }
}
