package no.callelor.feature.formengine.flow.attachment

/**
 * Snapshot of both attachment kinds, emitted together.
 */
data class FormAttachmentDtos(
    val imageAttachmentList: List<ImageAttachment>,
    val mapImageAttachmentList: List<MapImageAttachment>
)
