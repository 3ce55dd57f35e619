package no.callelor.feature.formengine.flow.state

import no.callelor.feature.formengine.flow.attachment.FormAttachmentDtos

/**
 * The form's pending attachments, as handed to the form mapper.
 */
typealias FormEngineUiState = FormAttachmentDtos
