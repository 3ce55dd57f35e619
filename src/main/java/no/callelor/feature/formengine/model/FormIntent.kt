package no.callelor.feature.formengine.model

/**
 * `flag` defaults to false. A non-null `confirmation` attaches a confirmation prompt.
 */
sealed class FormIntent(
        val flag: Boolean = false,
        val confirmation: ConfirmIntent? = null
)
