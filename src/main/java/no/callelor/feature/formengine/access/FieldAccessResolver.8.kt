package no.callelor.feature.formengine.access

import commonresources.CommonStringGetters
import commonresources.CommonStrings
import formresources.FormStringGetters
import formresources.FormStrings
import formresources.SignatureStringGetters
import no.callelor.common.AttributeList
import no.callelor.common.CommonListHelpers
import no.callelor.common.model.resources.FeatureModel
import no.callelor.errors.ErrorMessages
import no.callelor.feature.formengine.access.source.SessionExpiredException
import no.callelor.feature.formengine.access.source.ValidationFailedException
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.CustomText
import no.callelor.feature.formengine.model.FormElement
import no.callelor.feature.formengine.model.SubHeader
import no.callelor.library.feature.common.store.CommonStore

class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: PbFieldIds
) {

    // Header and text fields for the harvester's and the forwarder's signature.
    private suspend fun buildSignatureFields(
        showSignatures: Boolean,
        attributeList: AttributeList,
        codeList: CommonListHelpers
    ): List<FormElement> {
        // When signatures are hidden, the result is empty and no strings are loaded.
        if (!showSignatures) return emptyList()

        val fields = mutableListOf<FormElement>()

        // When only "sign" is present, both lookups fall back to it, so both signature sections
        // can appear with the same label.
        val initialsPId = findInitialsPId(attributeList)
        val initialsPText = initialsPId?.let {
            // Returns the first code-list entry whose code matches. The label is null when no
            // entry matches, and then that section is skipped.
            codeList.entries().find { item -> item.code() == it }?.label()
        }
        // The harvester section needs both an id and a non-blank label, so an unknown code adds no
        // header.
        if (initialsPId != null && !initialsPText.isNullOrBlank()) {
            val signatureTitle = client.getString(
                SignatureStringGetters.signatureTitle(
                    FormStrings.instance
                )
            )
            val roleTitle = client.getString(
                FormStringGetters.harvesterTitle(
                    FormStrings.instance
                )
            ).lowercase()
            // Header and text are added as a pair, with the harvester before the forwarder; the
            // form shows them in list order.
            fields.add(
                SubHeader(
                    id = "signature_header_harvester",
                    title = "$signatureTitle $roleTitle",
                    description = ""
                )
            )
            fields.add(CustomText(
                id = "harvester_id",
                value = initialsPText
            ))
        }

        val initialsFId = findInitialsFId(attributeList)
        val initialsFText = initialsFId?.let {
            codeList.entries().find { item -> item.code() == it }?.label()
        }
        // The forwarder section needs both an id and a non-empty label.
        if (initialsFId != null && !initialsFText.isNullOrEmpty()) {
            val signatureTitle = client.getString(
                SignatureStringGetters.signatureTitle(
                    FormStrings.instance
                )
            )
            val roleTitle = client.getString(
                FormStringGetters.forwarderTitle(
                    FormStrings.instance
                )
            ).lowercase()
            fields.add(
                SubHeader(
                    id = "signature_header_forwarder",
                    title = "$signatureTitle $roleTitle",
                    description = ""
                )
            )
            fields.add(CustomText(
                id = "forwarder_sign",
                value = initialsFText
            ))
        }

        return fields
    }

    private fun findInitialsPId(attributeList: AttributeList): Int? {
        // An explicit "InitialsP" value takes precedence over "sign".
        return attributeList.attributes().find { it.name() == "InitialsP" }?.intValue()
            ?: findSignId(attributeList)
    }

    private fun findInitialsFId(attributeList: AttributeList): Int? {
        // An explicit "InitialsF" value takes precedence over "sign".
        return attributeList.attributes().find { it.name() == "InitialsF" }?.intValue()
            ?: findSignId(attributeList)
    }

    companion object {
        /**
         * Shared fallback for both roles. It returns the first attribute named "sign", or null
         * when there is none.
         */
        private fun findSignId(attributeList: AttributeList): Int? {
            return attributeList.attributes().find { it.name() == "sign" }?.intValue()
        }
    }

    suspend fun getLocalizedLabel(): String {
        return client.getString(
            CommonStringGetters.localizedLabel(
                CommonStrings.instance
            )
        )
    }

    suspend fun getDefaultTitle(): String {
        return client.getString(
            CommonStringGetters.defaultTitle(
                CommonStrings.instance
            )
        )
    }

    suspend fun buildDisplayName(name: String): String {
        val namePart = validator.lookupName(name)
        val suffix = client.getString(
            CommonStringGetters.displayNameSuffix(
                CommonStrings.instance
            )
        ).lowercase()
        // The name part and the lowercased suffix are joined with a single space.
        return "$namePart $suffix"
    }

    suspend fun getNoteText(): String {
        return client.getString(
            CommonStringGetters.noteText(
                CommonStrings.instance
            )
        )
    }

    /**
     * A session expiry shows the same note text as getNoteText. For any other exception, the
     * mapped message is used when one exists, and the generic form error otherwise.
     */
    suspend fun describeError(e1: Exception): String {
        return when (e1) {
            is SessionExpiredException -> client.getString(
                CommonStringGetters.noteText(
                    CommonStrings.instance
                )
            )
            is ValidationFailedException -> client.getString(
                CommonStringGetters.validationFailedMessage(
                    CommonStrings.instance
                )
            )
            else -> ErrorMessages.fromThrowable(e1) ?: client.getString(
                FormStringGetters.genericErrorMessage(
                    FormStrings.instance
                )
            )
        }
    }

}
