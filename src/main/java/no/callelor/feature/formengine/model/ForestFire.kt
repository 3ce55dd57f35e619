package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serialized under its FormEngineTypes subtype name
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.ForestFire")
data class ForestFire(
    val orderId: String,
    val orgNum: String,
    val completeText: String,
) : FormEngineTypes(
    hasImageAttachment = false,
    mapImageAttachment = false,
    applySignature = false
)
