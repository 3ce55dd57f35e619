package no.callelor.feature.formengine.access

import commonresources.Res as CommonRes
import commonresources.cancel
import commonresources.confirm
import commonresources.sign
import formresources.Res
import formresources.deviation_sign_forwarder_title
import formresources.deviation_sign_harvester_title
import formresources.deviation_sign_message
import formresources.forest_fire_message
import formresources.forest_fire_title
import no.callelor.common.FieldSnapshot
import no.callelor.common.FormField
import no.callelor.common.model.strings.StringProvider
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.ConfirmIntent
import no.callelor.feature.formengine.model.DeviationSave
import no.callelor.feature.formengine.model.FeatureSave
import no.callelor.feature.formengine.model.ForestFireSave
import no.callelor.feature.formengine.model.FormElement
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.PreCheckSigningSave
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SignAsForwarder
import no.callelor.feature.formengine.model.SignAsHarvester
import no.callelor.feature.formengine.model.SignMode
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.model.TestEngineSave
import no.callelor.library.feature.common.store.CommonStore

class FieldAccessResolver(
    private val stringProvider: StringProvider,
    private val commonStore: CommonStore,
    private val pbFieldIds: PbFieldIds
) {

    /**
     * Builds the save result for the kind of form being edited. Deviations that need signing and
     * forest fires also get the texts of a confirmation dialog. Returns null for a map feature
     * that can't be saved.
     */
    private suspend fun buildSave(
        types: FormEngineTypes,
        list: List<FormElement>,
        container: PbFeatureContainer,
        flag: Boolean
    ): Save? {
        return when (types) {
            is FormEngineTypes.Deviation -> {
                // A blank or empty set of initials gives no sign mode at all. Likewise, when the
                // container has no initials field for the chosen role, signMode stays null rather
                // than failing.
                val signMode: SignMode? = types.initials.takeIf { it.isNotBlank() }?.let { initials ->
                    if (types.signAsHarvester) {
                        findInitialsPId(container.pbFields)?.let { SignAsHarvester(it, initials) }
                    } else {
                        findInitialsFId(container.pbFields)?.let { SignAsForwarder(it, initials) }
                    }
                }
                // The signAsHarvester flag is passed alongside signMode because signMode may be
                // null, and the flag still records the intended role.
                val saveType = DeviationSave(
                    container.collectionId,
                    types.deviationId,
                    types.deviationType,
                    container.globalId,
                    signMode,
                    types.signAsHarvester,
                    types.metadata
                )
                // An exempt deviation type never gets a confirmation dialog, even if it is also
                // listed as requiring a signature; exemption is checked first.
                val confirmIntent = if (!pbFieldIds.isExempt(types.deviationType) &&
                    pbFieldIds.requiresSignature(types.deviationType)
                ) {
                    // The dialog title follows the same harvester/forwarder choice that picked the
                    // initials field above, so the two stay consistent.
                    val title = if (types.signAsHarvester) {
                        stringProvider.getString(Res.string.deviation_sign_harvester_title)
                    } else {
                        stringProvider.getString(Res.string.deviation_sign_forwarder_title)
                    }
                    ConfirmIntent(
                        title,
                        stringProvider.getString(Res.string.deviation_sign_message),
                        stringProvider.getString(CommonRes.string.sign),
                        stringProvider.getString(CommonRes.string.cancel)
                    )
                } else {
                    null
                }
                Save(saveType, list, container, flag, confirmIntent)
            }

            is FormEngineTypes.ForestFire -> Save(
                ForestFireSave(types.collectionId, types.globalId),
                list,
                container,
                flag,
                ConfirmIntent(
                    stringProvider.getString(Res.string.forest_fire_title),
                    stringProvider.getString(Res.string.forest_fire_message),
                    stringProvider.getString(CommonRes.string.confirm),
                    stringProvider.getString(CommonRes.string.cancel)
                )
            )

            is TestEngine -> Save(TestEngineSave, list, container, flag)

            is FormEngineTypes.Feature -> Save(
                FeatureSave(types.collectionId, types.globalId),
                list,
                container,
                flag
            )

            is FormEngineTypes.PreCheckSigning -> Save(
                PreCheckSigningSave(
                    types.collectionId,
                    types.globalId,
                    types.deviationId,
                    types.deviationType,
                    types.initials
                ),
                list,
                container,
                flag
            )

            is FormEngineTypes.FromViewModel -> Save(
                FeatureSave(container.collectionId, container.globalId),
                list,
                container,
                flag
            )

            is FormEngineTypes.MapFeature -> {
                // An unsaveable map feature yields null instead of a Save, so callers must handle
                // a missing result for this branch.
                if (types.isSaveable) {
                    Save(FeatureSave(types.collectionId, types.globalId), list, container, flag)
                } else {
                    null
                }
            }
        }
    }

    companion object {
        private fun resolveMillis(user: UserInput?, field: FormField?): Long? {
            // Once the user has touched the value it wins outright, even when it isn't a Long; a
            // non-Long input gives null rather than falling back to the field's stored value.
            if (user != null) {
                val userInput = user.value
                return if (userInput is Long) userInput else null
            }
            if (field != null) {
                val calc = field.longValue
                if (calc != null) {
                    return calc
                }
            }
            // Falls back to the double form only when no long value exists; toLong truncates
            // toward zero, so 1699999999999.9 becomes 1699999999999.
            if (field != null) {
                val calc = field.doubleValue
                if (calc != null) {
                    return calc.toLong()
                }
            }
            return null
        }

        // Keys starting with "_" (and missing keys) are internal.
        private fun isUserField(field: FieldSnapshot): Boolean {
            // A null key counts as internal: the elvis default of true makes the negation false,
            // so only keys present and not starting with "_" are user fields.
            return !(field.key?.startsWith("_") ?: true)
        }

        private fun isEditable(field: FieldSnapshot): Boolean {
            return !field.isReadOnly
        }
    }
}
