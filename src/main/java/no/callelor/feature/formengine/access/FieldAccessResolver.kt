package no.callelor.feature.formengine.access

import no.callelor.common.FormField
import no.callelor.common.model.feature.FeatureModel
import no.callelor.feature.formengine.flow.PbFieldIds
import no.callelor.feature.formengine.model.FieldState
import no.callelor.library.feature.common.store.CommonStore

/**
 * Determines how a form field should be rendered.
 */
class FieldAccessResolver(
    private val client: FeatureModel,
    private val context: CommonStore,
    private val validator: PbFieldIds
) {
    /**
     * The companion holds no state; accessMode depends only on its arguments, so it gives the same
     * FieldState for a field whatever resolver instance calls it.
     */
    companion object {
        // Editable only when the field itself allows editing and editing is requested.
        private fun accessMode(field: FormField, editable: Boolean): FieldState =
            if (field.canEdit() && editable) FieldState.Editable else FieldState.ReadOnly
    }
}
