// Stand-in for the product's common rule model (outside this module): the field logic a form definition carries.
package no.callelor.common

/** The logic of one field: values to set, its own limits, a validity rule, visibility and disabling. */
data class FieldConfig(
    val setValueIfTrue: ValueHolder? = null,
    val setValuesIf: List<ValueHolder> = emptyList(),
    val filter: FieldRule? = null,
    val validIf: Validations? = null,
    val visibilityLogic: Validations? = null,
    val disabledIf: Validations? = null,
)

/** Inclusive numeric limits of a field's own value. */
data class FieldRule(val min: Long? = null, val max: Long? = null)

/** Sets [setValue] while [filter] holds, else [setValueIfFalse] when given. */
data class ValueHolder(val filter: Validations, val setValue: RuleOperand, val setValueIfFalse: RuleOperand? = null)

/** A condition: every part that is given must hold. */
data class Validations(val filter: RuleGroup? = null, val left: FieldValue? = null, val validIfAny: AnyRuleGroup? = null)

/** Holds when any of its conditions holds. */
data class RuleGroup(val filter: List<Validations> = emptyList())

/** Holds when all of its conditions hold. */
data class AnyRuleGroup(val filter: List<Validations> = emptyList())

/**
 * One comparison. The field named by [left] (or by [right]'s field name) is compared with
 * [right]'s literal, else with [rightField], else with the value of the field that owns the rule.
 * Operators: == != <= >= exists missing valid.
 */
data class FieldValue(
    val operator: String,
    val right: RuleOperand? = null,
    val rightField: FieldReference? = null,
    val left: FieldReference? = null,
)

/** A field name and/or a literal (one of the typed slots). */
data class RuleOperand(
    val fieldName: String? = null,
    val int_value: Long? = null,
    val string_value: String? = null,
    val decimal_value: Double? = null,
)

/** A field named by its key. */
data class FieldReference(val fieldName: String)
