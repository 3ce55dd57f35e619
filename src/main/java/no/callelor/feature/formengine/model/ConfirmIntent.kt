/*
 * Holds the texts for a confirmation prompt; confirmLabel and dismissLabel simply return okText
 * and cancelText.
 */
package no.callelor.feature.formengine.model

data class ConfirmIntent(
        val title: String,
        val message: String,
        val okText: String,
        val cancelText: String
) {
    val confirmLabel get() = okText
    val dismissLabel get() = cancelText
}
