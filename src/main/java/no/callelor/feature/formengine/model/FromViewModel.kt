package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName pins the polymorphic type tag, so renaming or moving this class keeps stored
 * forms decodable. Attachments and signature are always off.
 */
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.FromViewModel")
data class FromViewModel(
    val viewModelArgument: String,
) : FormEngineTypes(
    hasImageAttachment = false,
    mapImageAttachment = false,
    applySignature = false
) {
    companion object {
    }
}
