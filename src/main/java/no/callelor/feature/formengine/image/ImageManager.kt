package no.callelor.feature.formengine.image

import java.io.File
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import no.callelor.common.model.storage.FileStorage
import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource
import no.callelor.feature.formengine.flow.attachment.ImageAttachment
import no.callelor.feature.formengine.model.CaptureImage

/**
 * The image work of a form: the pending images in the attachment holder, the stored images of a
 * feature (files in [fileStorage], under images/<collection>/<global id>/), and the requests to
 * the host's devices (its image viewer and its map), emitted on [requests].
 */
class ImageManager(
    private val fileStorage: FileStorage,
    private val attachments: FormAttachmentInMemoryHolderDataSource,
) {
    /**
     * No replay and no extra buffer: emit suspends until every current collector has taken the
     * request, so a slow host also delays the caller.
     */
    private val _requests = MutableSharedFlow<ImageRequest>()

    /** Requests to the host; with no collector a request is dropped. */
    val requests: SharedFlow<ImageRequest> = _requests

    /** Asks the host's map for an image of the map section of a deviation. */
    suspend fun addImage(orgNum: String, orderId: String) {
        // The millisecond timestamp keeps repeated captures for the same orgNum and orderId from
        // writing to the same file.
        val file = fileStorage.file("map_section_${orgNum}_${orderId}_${System.currentTimeMillis()}.png")
        _requests.emit(ImageRequest.CaptureMapSection(file, orgNum, orderId))
    }

    /** The host's map has written the requested image: it joins the form's new map images. */
    suspend fun mapSectionTaken(request: ImageRequest.CaptureMapSection) {
        attachments.addMapAttachment(request.file.absolutePath)
    }

    /** The host's camera has written the requested picture: it joins the form's new images. */
    suspend fun pictureTaken(action: CaptureImage) {
        attachments.addImageAttachment(ImageAttachment(action.tempFileName, action.filePath))
    }

    /** Asks the host's viewer to show an image: a file path or an address. */
    suspend fun showImage(location: String) {
        _requests.emit(ImageRequest.Show(location))
    }

    suspend fun showImage(file: File) = showImage(file.absolutePath)

    /** Drops a new map image that has not been uploaded. */
    suspend fun removeImage(fileName: String) {
        attachments.removeMapAttachment(fileName)
    }

    /** The bytes of a stored image. */
    suspend fun loadImage(globalId: String, collectionName: String, fileName: String): ByteArray =
        storedFile(globalId, collectionName, fileName).readBytes()

    suspend fun deleteImage(globalId: String, collectionName: String, fileName: String) {
        val file = storedFile(globalId, collectionName, fileName)
        // File.delete returns false when the file is missing or cannot be removed; check then
        // throws IllegalStateException naming the path.
        check(file.delete()) { "Could not delete $file" }
    }

    /** Stores a pending image with the feature; a feature that has no global id yet keeps it under "new". */
    suspend fun uploadImage(globalId: String?, collectionName: String, fileName: String, filePath: String) {
        // overwrite = true replaces a stored image of the same name; copyTo throws when nothing
        // exists at filePath.
        File(filePath).copyTo(storedFile(globalId ?: "new", collectionName, fileName), overwrite = true)
    }

    /**
     * Creates the feature's folder as a side effect, even when the caller only loads or deletes.
     * Only the last part of fileName is kept, so "a/b/c.png" lands as c.png in that folder.
     */
    fun storedFile(globalId: String, collectionName: String, fileName: String): File =
        fileStorage.file("images").resolve(collectionName).resolve(globalId)
            .also { it.mkdirs() }
            .resolve(File(fileName).name)
}

/** What the form asks of the host's devices. */
sealed class ImageRequest {
    /** Show the image at [location] (a file path or an address) in the viewer. */
    data class Show(val location: String) : ImageRequest()

    /** Write an image of the map section of the deviation (orgNum, orderId) to [file]. */
    data class CaptureMapSection(val file: File, val orgNum: String, val orderId: String) : ImageRequest()
}
