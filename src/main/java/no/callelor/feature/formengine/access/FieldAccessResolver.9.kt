package no.callelor.feature.formengine.access

import java.util.ArrayList
import no.callelor.common.Measure
import no.callelor.common.model.feature.FeatureModel
import no.callelor.feature.formengine.data.FormValidator
import no.callelor.feature.formengine.data.MapSectionImage
import no.callelor.feature.formengine.data.attachment.TempAttachment
import no.callelor.feature.formengine.data.attachment.TempMapSectionImage
import no.callelor.feature.formengine.model.Attachment
import no.callelor.feature.formengine.model.AttachmentType
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.FormElement
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormEngineTypes.Deviation
import no.callelor.feature.formengine.model.NewAttachmentButton
import no.callelor.feature.formengine.model.TakeMapSectionImage
import no.callelor.feature.formengine.model.TakePicture
import no.callelor.feature.formengine.model.ViewExistingPicture
import no.callelor.feature.formengine.model.ViewNewPicture
import no.callelor.library.feature.common.store.CommonStore
import resources.Strings
import resources.cameraImageButtonLabel
import resources.cameraImageSectionTitle
import resources.mapSectionButtonLabel
import resources.mapSectionTitle
import resources.primaryLabel
import resources.secondaryLabel

/**
 * Builds the attachment sections of a form from measure data and pending attachments; every label
 * comes from client.getString.
 */
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: FormValidator,
) {

    private suspend fun buildSections(
        currentType: FormEngineTypes,
        measure: Measure?,
        tempAttachments: List<TempAttachment>,
        isOwnedTask: Boolean,
        allowMapSectionAttachments: Boolean
    ): List<FormElement> {
        val sections = ArrayList<FormElement>()
        
        // Returns before any string lookup, so no section is built when there is no measure, the
        // measure disallows attachments or the type lacks camera image support; the result is then
        // empty, not a section with no items.
        if (measure == null || !measure.allowsAttachments || !currentType.supportsCameraImages) {
            return emptyList()
        }

        val headline = client.getString(Strings.cameraImageSectionTitle)
        val cameraImages = ArrayList<Attachment>()

        // Saved attachments are listed before temporary ones, so with 2 saved and 1 temporary
        // image the section shows the saved pair first and the new image third.
        measure.attachments.forEach { attachment ->
            cameraImages.add(
                Attachment(
                    attachment.id,
                    ViewExistingPicture(attachment.fileUrl, attachment.fileName, attachment.id),
                    null,
                )
            )
        }

        tempAttachments.forEach { tempAttachment ->
            cameraImages.add(
                Attachment(
                    tempAttachment.id,
                    ViewNewPicture(tempAttachment.filePath, tempAttachment.id),
                    null,
                )
            )
        }

        // The button takes isOwnedTask as given, and its action targets the measure's layer and
        // feature.
        val cameraImageButton = NewAttachmentButton(
            client.getString(Strings.cameraImageButtonLabel),
            isOwnedTask,
            TakePicture(measure.layerId, measure.featureId),
        )

        sections.add(
            Attachments(
                sectionType = AttachmentType.CameraImage,
                headline = headline,
                items = cameraImages,
                cameraImageButton = cameraImageButton.takeIf { allowMapSectionAttachments },
            )
        )

        // Holds at most one section, since only a single Attachments element is ever added.
        return sections
    }

    private suspend fun buildDeviationSections(
        currentType: FormEngineTypes,
        isOwnedTask: Boolean,
        tempAttachments: List<TempMapSectionImage>,
        mapSectionImages: List<MapSectionImage>,
    ): List<FormElement> {
        val sections = ArrayList<FormElement>()

        // Types without map section support return early, before the Deviation check below.
        if (!currentType.supportsMapSections) {
            return emptyList()
        }

        // Only deviations carry map section images; other types yield an empty list.
        if (currentType is Deviation) {
            val existingImages = mapSectionImages.map { image ->
                Attachment(
                    image.id,
                    ViewExistingPicture(image.fileUrl, image.fileName, image.id),
                    null,
                )
            }
            val newImages = tempAttachments.map { tempAttachment ->
                Attachment(
                    tempAttachment.id,
                    ViewNewPicture(tempAttachment.filePath, tempAttachment.id),
                    null,
                )
            }

            val headline = client.getString(Strings.mapSectionTitle)
            // Existing map section images come first, then unsaved ones; items keep each source
            // list's order.
            val items = existingImages + newImages

            // Unlike the camera section, this button is always attached once a Deviation section
            // is built.
            val cameraImageButton = NewAttachmentButton(
                client.getString(Strings.mapSectionButtonLabel),
                isOwnedTask,
                TakeMapSectionImage(currentType.deviationId, currentType.taskId),
            )

            sections.add(
                Attachments(
                    sectionType = AttachmentType.MapSection,
                    headline = headline,
                    items = items,
                    cameraImageButton = cameraImageButton,
                )
            )
        }
        return sections
    }

    suspend fun loadPrimaryLabel(): String {
        return client.getString(Strings.primaryLabel)
    }

    suspend fun loadSecondaryLabel(): String {
        return client.getString(Strings.secondaryLabel)
    }
}
