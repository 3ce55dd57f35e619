package no.callelor.feature.formengine.model

/**
 * Whether an input can be edited: ReadOnly comes from the feature or form type, Disabled from the
 * form's logic.
 */
enum class FieldState { Editable, ReadOnly, Disabled }
