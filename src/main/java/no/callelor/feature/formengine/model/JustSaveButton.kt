/*
 * Save button model pairing a title with a FormIntent; action and label return intent and title.
 */
package no.callelor.feature.formengine.model

data class JustSaveButton(
        val title: String,
        private val enabled: Boolean = true,
        val intent: FormIntent
) {
    val action get() = intent
    val label get() = title
}
