package no.callelor.feature.formengine.model

/**
 * listId comes from the type's toString, so each attachment type gets its own id.
 */
data class Attachments(
    val type: AttachmentType,
    val title: String,
    val attachmentList: List<Attachment>,
    val newAttachmentButton: NewAttachmentButton?,
) : FormField("attachments_$type")
