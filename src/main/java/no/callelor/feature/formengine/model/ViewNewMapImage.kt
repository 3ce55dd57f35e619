package no.callelor.feature.formengine.model

import okio.ByteString

/**
 * View new map image
 *
 * @property byteString
 * @property fileName
 */
data class ViewNewMapImage(val byteString: ByteString, val fileName: String) : FormIntent() {
    val image get() = byteString
}
