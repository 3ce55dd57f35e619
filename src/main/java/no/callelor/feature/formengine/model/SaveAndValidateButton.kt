/*
 * Button model with a title, subtitle, enabled flag and FormIntent; action and isEnabled return
 * intent and enabled.
 */
package no.callelor.feature.formengine.model

data class SaveAndValidateButton(
        val title: String,
        val subtitle: String,
        val enabled: Boolean,
        val intent: FormIntent
) {
    val action get() = intent
    val isEnabled get() = enabled
}
