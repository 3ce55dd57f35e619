/*
 * Describes an add-attachment button with a title, an enabled flag and its FormIntent.
 */
package no.callelor.feature.formengine.model

data class NewAttachmentButton(
    val title: String,
    val enabled: Boolean,
    val intent: FormIntent
) {
    /**
     * Alias that returns title unchanged.
     */
    val label get() = title
}
