package no.callelor.feature.formengine.access

import app.holders.ErrorFactory
import holders.deviationKey
import holders.forestFireKey
import holders.harvesterKey
import holders.hiddenKey
import holders.missingFieldKey
import holders.unnamedKey
import no.callelor.common.model.text.FeatureModel
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.Deviation
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SaveAndValidateButton
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.model.Toolbar
import no.callelor.library.feature.common.store.CommonStore
import resources.Res
import resources.fallbackHeadlineKey
import resources.headlineKey
import resources.placeholderKey
import resources.signKey
import resources.statusKey
import resources.titleKey

// Suspending helpers that work out the toolbar headline and the texts of the
// save-and-validate button.
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: PbFieldIds,
) {
    private suspend fun resolveHeadline(
        formType: FormEngineTypes,
        isUpdating: Boolean,
        projectName: String,
        isDeviation: Boolean,
    ): Toolbar =
        when {
            formType is FormEngineTypes.Deviation ->
                Toolbar(title = validator.fetchValue(formType.orgNum))

            formType is TestEngine ->
                Toolbar(title = "Test Engine")

            formType is FormEngineTypes.PreCheckSigning ->
                Toolbar(title = validator.fetchValue(formType.orgNum))

            // The type-specific cases above take priority over the updating state. A deviation,
            // test or pre-check form always gets its fixed title here.
            isUpdating ->
                if (isDeviation) {
                    Toolbar(
                        title = projectName,
                        subtitle = client.fetchText(Res.Strings.headlineKey)
                    )
                } else {
                    Toolbar(
                        title = projectName,
                        subtitle = client.fetchText(Res.Strings.titleKey)
                    )
                }

            else ->
                Toolbar(
                    title = projectName,
                    subtitle = client.fetchText(Res.Strings.fallbackHeadlineKey)
                )
        }

    private suspend fun resolveStatus(
        formType: FormEngineTypes,
        isUpdating: Boolean,
        formData: Save,
        isDeviation: Boolean,
        isOnForestFire: Boolean,
        canValidate: Boolean,
    ): SaveAndValidateButton {

        // False only for a deviation save type that has no signing role yet.
        val hasDeviationSign =
            if (formData.saveType is Deviation) {
                // Smart cast to Deviation lets signWithRole be read here.
                formData.saveType.signWithRole != null
            } else {
                true
            }

        // All five conditions must hold. A deviation save type without a signing role keeps the
        // button unvalidated even when updating, on a forest fire and allowed to validate.
        val isValidated =
            isUpdating && isDeviation && isOnForestFire && canValidate && hasDeviationSign

        val intent =
            formData

        val header =
            if (isValidated) {
                // A form type's own headline takes priority over the resource text. The
                // subHeadline in the last branch works the same way.
                formType.headline ?: client.fetchText(Res.Strings.placeholderKey)
            } else if (!isOnForestFire) {
                client.fetchText(ErrorFactory.missingFieldKey)
            } else {
                formType.subHeadline ?: client.fetchText(Res.Strings.signKey)
            }

        val statusText =
            when {
                // The first matching branch wins. Validated deviations show no status text, and
                // validated forest-fire forms show the forest-fire text.
                isValidated && formType is FormEngineTypes.Deviation -> ""
                isValidated && formType is FormEngineTypes.ForestFire ->
                    client.fetchText(ErrorFactory.forestFireKey)

                // Checked before the harvester and deviation branches, so a deviation whose org
                // number is not visible gets the hidden text whatever its harvester flag.
                !canValidate && formType is FormEngineTypes.Deviation && !validator.isVisible(formType.orgNum) ->
                    client.fetchText(ErrorFactory.hiddenKey)

                !canValidate && formType is FormEngineTypes.Deviation && formType.isHarvester ->
                    client.fetchText(ErrorFactory.harvesterKey)

                !canValidate && formType is FormEngineTypes.Deviation && !formType.isHarvester ->
                    client.fetchText(ErrorFactory.deviationKey)

                // Reached only when validation was not blocked for a deviation. A new form then
                // gets the unnamed text before the deviation check.
                !isUpdating ->
                    client.fetchText(ErrorFactory.unnamedKey)

                !isDeviation ->
                    client.fetchText(Res.Strings.statusKey)

                else -> ""
            }

        return SaveAndValidateButton(header, statusText, isValidated, intent)
    }
}
