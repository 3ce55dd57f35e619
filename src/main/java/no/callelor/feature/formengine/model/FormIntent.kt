package no.callelor.feature.formengine.model

/**
 * `debounced` defaults to false. A non-null `confirmation` attaches a confirmation prompt.
 */
sealed class FormIntent(
        val debounced: Boolean = false,
        val confirmation: ConfirmIntent? = null
)
