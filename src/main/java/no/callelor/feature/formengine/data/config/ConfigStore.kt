package no.callelor.feature.formengine.data.config

import no.callelor.feature.formengine.flow.attachment.FormAttachmentInMemoryHolderDataSource

// FormEngineRepository's name for the holder of the form's pending attachments
typealias ConfigStore = FormAttachmentInMemoryHolderDataSource
