package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the polymorphic type discriminator, so renaming or moving this class leaves
 * stored and exchanged data readable; changing the string breaks that.
 */
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.Deviation")
data class Deviation(
    val orderId: String,
    val orgNum: String,
    val signatureId: String,
    val isHarvester: Boolean,
    val hasMapImageAttachment: Boolean,
    val isEditingSignedFeature: Boolean = false,
    private val readOnly: Boolean = false,
    private val signEnabledText: String,
    private val signDisabledText: String
) : FormEngineTypes(
    hasImageAttachment = true,
    mapImageAttachment = hasMapImageAttachment,
    applySignature = true
) {

    /**
     * An empty companion object lets extension functions be declared on Deviation.Companion.
     */
    companion object
}
