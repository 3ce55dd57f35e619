package no.callelor.feature.formengine.model

/**
 * The kind of an attachment section; its name is part of the section's key.
 */
enum class AttachmentType { CameraImage, MapSection }
