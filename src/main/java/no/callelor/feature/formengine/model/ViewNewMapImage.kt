package no.callelor.feature.formengine.model

import j.f_2

/**
 * View new map image
 *
 * @property byteString
 * @property fileName
 */
data class ViewNewMapImage(val byteString: f_2, val fileName: String) : FormIntent() {
    val image get() = byteString
}
