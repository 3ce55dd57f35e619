/*
 * Bundles the form's image attachments with its map image attachments as one snapshot.
 */
package no.callelor.feature.formengine.flow.attachment

data class FormAttachmentDtos(
    val formAttachments: List<ImageAttachment>,
    val mapAttachments: List<MapImageAttachment>
)
