// Stand-in for the product's file storage (outside this module): names a file in the app's storage.
package no.callelor.common.model.storage

import java.io.File

interface FileStorage {
    fun file(name: String): File
}
