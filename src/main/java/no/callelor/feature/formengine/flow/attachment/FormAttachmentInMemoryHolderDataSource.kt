/*
 * Keeps the form's image and map attachments in memory as two state flows and exposes them both as
 * a combined flow and as plain snapshots. The add and remove methods build a new list from the
 * current value and emit it, so observers of attachments see each change.
 */
package no.callelor.feature.formengine.flow.attachment

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import no.callelor.common.Logger

class FormAttachmentInMemoryHolderDataSource {
    private val sourceName = "FormAttachmentInMemoryHolderDataSource"
    private val imageAttachmentsFlow = MutableStateFlow(listOf<ImageAttachment>())
    private val mapImageAttachmentsFlow = MutableStateFlow(listOf<MapImageAttachment>())

    /**
     * Both sources are StateFlows and always hold a value, so a collector gets a snapshot at once
     * and another after either list changes.
     */
    val attachments: Flow<FormAttachmentDtos> = combine(
        imageAttachmentsFlow,
        mapImageAttachmentsFlow
    ) { images, maps ->
        FormAttachmentDtos(images, maps)
    }

    /**
     * Reads the current list without suspending or collecting.
     */
    val imageAttachments: List<ImageAttachment>
        get() = imageAttachmentsFlow.value

    val mapImageAttachments: List<MapImageAttachment>
        get() = mapImageAttachmentsFlow.value

    /**
     * The lists are emptied one after another, so a collector may briefly see no images while the
     * map list still holds entries.
     */
    suspend fun clear() {
        Logger.log(sourceName, "Clear attachments")
        imageAttachmentsFlow.emit(listOf())
        mapImageAttachmentsFlow.emit(listOf())
    }

    suspend fun addMapAttachment(name: String) {
        // name is the image's path; its file name is the id the section shows and removes by
        mapImageAttachmentsFlow.emit(mapImageAttachmentsFlow.value + MapImageAttachment(id = java.io.File(name).name, filePath = name))
    }

    suspend fun removeMapAttachment(name: String) {
        // Drops every entry with this id, duplicates included; an unknown id leaves the list
        // unchanged.
        mapImageAttachmentsFlow.emit(mapImageAttachmentsFlow.value.filterNot { it.id == name })
    }

    suspend fun addImageAttachment(attachment: ImageAttachment) {
        // Appends without checking for duplicates.
        imageAttachmentsFlow.emit(imageAttachmentsFlow.value + attachment)
    }

}
