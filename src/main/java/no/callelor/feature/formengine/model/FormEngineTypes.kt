/*
 * Describes which form the engine opens, as a serializable sealed hierarchy whose subtypes each
 * fix the base flags for camera images, map-section images, signing and read-only mode. Callers
 * read those flags and the save texts through the base getters, while formId and formVersion pick
 * a subtype's orgNum and orderId with a when over the concrete type. Several getters here and in
 * the subtypes are second names that return one constructor value unchanged.
 */
package no.callelor.feature.formengine.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of form the engine opens. The base holds what every kind passes up: attachments,
 * signing, read-only mode and the save button texts.
 */
@Serializable
sealed class FormEngineTypes(
    val hasImageAttachment: Boolean,
    val mapImageAttachment: Boolean,
    val applySignature: Boolean,
    val readOnlyMode: Boolean = false,
    val saveEnabledText: String? = null,
    val saveDisabledText: String? = null,
) {
    /**
     * headline and subHeadline are the save texts, null for ForestFire, FromViewModel and
     * MapFeature, whose constructors never pass them up.
     */
    val isReadOnly get() = readOnlyMode
    val isSignable get() = applySignature
    val supportsCameraImages get() = hasImageAttachment
    val supportsMapSections get() = mapImageAttachment
    val headline get() = saveEnabledText
    val subHeadline get() = saveDisabledText
    /**
     * Only the four subtypes with an orgNum answer; MapFeature and FromViewModel reach else. So
     * MapFeature(orderId = "7", ...) has formId null but formVersion "7", and a Feature built
     * without orgNum also gives null.
     */
    val formId: String?
        get() = when (this) {
            is Deviation -> orgNum
            is Feature -> orgNum
            is ForestFire -> orgNum
            is PreCheckSigning -> orgNum
            else -> null
        }
    /**
     * Every subtype with an orderId answers, MapFeature included; only FromViewModel reaches else.
     * Feature's orderId may itself be null.
     */
    val formVersion: String?
        get() = when (this) {
            is Deviation -> orderId
            is Feature -> orderId
            is ForestFire -> orderId
            is MapFeature -> orderId
            is PreCheckSigning -> orderId
            else -> null
        }

    /**
     * Always takes camera images and a signature; map-section images follow hasMapImageAttachment.
     * readOnly and the sign texts are private, so callers see them only as isReadOnly, headline
     * and subHeadline. The sign texts have no default, so every Deviation must give them.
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
        applySignature = true,
        readOnlyMode = readOnly,
        saveEnabledText = signEnabledText,
        saveDisabledText = signDisabledText
    ) {
        /**
         * These return signatureId, isHarvester, orderId and orgNum unchanged.
         */
        val initials get() = signatureId
        val signAsHarvester get() = isHarvester
        val deviationId get() = orderId
        val deviationType get() = orgNum

        companion object
    }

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
    ) {
        /**
         * returnValues hands back the same defaultValues map, and collectionId the collectionName.
         */
        val returnValues get() = defaultValues
        val collectionId get() = collectionName
    }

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

    /**
     * Carries only a string argument: no attachments, no signature, no save texts, and read-only
     * mode left false.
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
        val viewModelId get() = viewModelArgument

        companion object {
        }
    }

    /**
     * Has no attachments or signature. currentTime defaults to the clock when the object is built,
     * or when it is decoded without that field. Two MapFeatures built at different moments are
     * therefore unequal unless currentTime is given.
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
        val isSaveable get() = saveFeatureInFormEngine
        val collectionId get() = collectionName

        companion object {
        }
    }

    /**
     * Takes camera images and a signature but no map-section images. Unlike the other subtypes,
     * readOnly has no default here, so every caller must state it.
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
        readOnlyMode = readOnly,
        saveEnabledText = customSaveEnabledText,
        saveDisabledText = customSaveDisabledText,
    ) {
        /**
         * These return collectionName, orderId and orgNum, with the same orderId and orgNum
         * pairing as in Deviation.
         */
        val collectionId get() = collectionName
        val deviationId get() = orderId
        val deviationType get() = orgNum
    }
}
