package no.callelor.feature.formengine.model

/**
 * A null secondaryIntent means the attachment offers only viewing, not removal.
 */
data class Attachment(
    val fileName: String,
    val viewIntent: FormIntent,
    val secondaryIntent: FormIntent?
) {
    val intent get() = viewIntent
    val label get() = fileName
}
