package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serialized under its FormEngineTypes subtype name
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.Feature")
data class Feature(
    val orgNum: String? = null,
    val orderId: String? = null,
    val globalId: String? = null,
    val collectionName: String,
    val defaultValues: Map<String, String> = mapOf(),
    val readOnly: Boolean = false,
    val customSaveEnabledText: String? = null,
    val customSaveDisabledText: String? = null,
) : FormEngineTypes(
    hasImageAttachment = true,
    mapImageAttachment = false,
    applySignature = false,
    readOnlyMode = readOnly,
    saveEnabledText = customSaveEnabledText,
    saveDisabledText = customSaveDisabledText
)
