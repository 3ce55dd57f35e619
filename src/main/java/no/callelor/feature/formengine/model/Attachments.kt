package no.callelor.feature.formengine.model

/**
 * The key comes from the type's toString, so each attachment type gets its own id.
 */
data class Attachments(
    val sectionType: AttachmentType,
    val headline: String,
    val items: List<Attachment>,
    val cameraImageButton: NewAttachmentButton?,
) : FormItem("attachments_$sectionType") {
    val title get() = headline
    val extra: NewAttachmentButton? = cameraImageButton
}
