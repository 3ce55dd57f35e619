package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keeps the stored type tag stable. currentTime defaults to creation time, so
 * decoded data without it takes the decode time. readOnly is also passed to the base as
 * readOnlyMode.
 */
@Serializable
@SerialName("no.callelor.feature.formengine.model.FormEngineTypes.MapFeature")
data class MapFeature(
    val globalId: String? = null,
    val collectionName: String,
    val templateName: String,
    val orderId: String,
    val readOnly: Boolean = false,
    val saveFeatureInFormEngine: Boolean = false,
    val currentTime: Long = System.currentTimeMillis(),
    val defaultValues: Map<String, String> = mapOf(),
) : FormEngineTypes(
    hasImageAttachment = false,
    mapImageAttachment = false,
    applySignature = false,
    readOnlyMode = readOnly,
) {
    companion object {
    }
}
