/*
 * Sealed base for form inputs. Each subclass supplies the abstract value, and the base derives
 * emptiness, interactivity, layout and a requirement status from that value, the required flag and
 * editState. The remaining properties are aliases recomputed on each access.
 */
package no.callelor.feature.formengine.model

import no.callelor.data.attribute.input.status.validation.Requirement

/**
 * The FormItem key is built from the numeric id, so id 7 becomes "input_item_7".
 */
sealed class FormInput(
    open val id: Int,
    open val name: String,
    open val alias: String,
    open val required: Boolean,
    open val visibleToUser: Boolean,
    open val inputByUser: Boolean,
    open val editState: FieldState,
    open val highlight: Boolean,
    open val validation: ValidationResult,
    open val notes: String?
) : FormItem("input_item_$id"){

    // TODO: can we drop this?
    val isEditable get() = editState == FieldState.Editable
    // String inputs also need a current edit state to be interactive
    val isInteractive get() = editState != FieldState.ReadOnly && (this !is StringInput || currentEditState != null)
    /**
     * A null value from the subclass means the input is empty.
     */
    val hasValue get() = value != null
    abstract val value: Any?
    val validationStatus: Requirement
        get() = if (editState != FieldState.Editable) {
            // Checked first, so a non-editable input reports ReadOnly even when it is required and
            // empty.
            Requirement.ReadOnly
        } else if (hasValue && required) {
            Requirement.Ok
        } else if (!hasValue && required) {
            // An editable input that is not required gets None, with or without a value.
            Requirement.Required
        } else
            Requirement.None
    val isVisible get() = visibleToUser
    val isHidden get() = !visibleToUser
    val isRequired get() = required
    val isHighlighted get() = highlight
    val isEmpty get() = !hasValue
    val status get() = validation
    val requirement get() = validationStatus
    val state get() = editState
    val fieldState get() = editState
    val editable get() = isEditable
    val label get() = alias
    val details get() = notes
    val help: String? get() = notes
    // Free text takes the full width; every other input fits beside its label.
    val supportsInlineLayout get() = this !is StringInput || choices != null
}
