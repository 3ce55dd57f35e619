// Stand-in for the product's common data model (outside this module): an image kept by the feature server.
package no.callelor.common

import java.io.File

class ImageBytes(val bytes: ByteArray)

class StoredImage(val image: ImageBytes) {
    companion object {
        /** Reads an image from its bytes, a file or a file path. */
        fun from(source: Any?): StoredImage = when (source) {
            is StoredImage -> source
            is ImageBytes -> StoredImage(source)
            is ByteArray -> StoredImage(ImageBytes(source))
            is File -> StoredImage(ImageBytes(source.readBytes()))
            is String -> StoredImage(ImageBytes(File(source).readBytes()))
            else -> throw IllegalArgumentException("Not an image source: $source")
        }
    }
}
