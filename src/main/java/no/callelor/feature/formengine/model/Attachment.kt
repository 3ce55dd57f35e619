package no.callelor.feature.formengine.model

/**
 * A null deleteIntent means the attachment offers only viewing, not removal.
 */
data class Attachment(
    val fileName: String,
    val viewIntent: FormIntent,
    val deleteIntent: FormIntent?
)
