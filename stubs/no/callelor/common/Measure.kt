// Stand-in for the product's common data model (outside this module): a feature's saved attachments.
package no.callelor.common

data class Measure(
    val allowsAttachments: Boolean = false,
    val attachments: List<StoredAttachment> = emptyList(),
    val layerId: String = "",
    val featureId: String = "",
)

data class StoredAttachment(val id: String, val fileUrl: String, val fileName: String)

typealias FormSection = Measure
