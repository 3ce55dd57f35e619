package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type discriminator, so renaming or moving this class keeps
 * already stored data readable. Attachments and a signature are always enabled.
 */
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.PreCheckSigning")
data class PreCheckSigning(
    val orgNum: String,
    val orderId: String,
    val globalId: String,
    val collectionName: String,
    val role: String,
    val customSaveEnabledText: String? = null,
    val customSaveDisabledText: String? = null,
    val readOnly: Boolean,
) : FormEngineTypes(
    hasImageAttachment = true,
    mapImageAttachment = false,
    applySignature = true,
)
