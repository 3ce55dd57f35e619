package no.callelor.feature.formengine.access.logic

import java.time.Clock
import java.time.LocalDate
import no.callelor.common.AttributeList
import no.callelor.common.FieldConfig
import no.callelor.common.FieldValue
import no.callelor.common.FormField
import no.callelor.common.Logger
import no.callelor.common.RuleOperand
import no.callelor.common.Validations
import no.callelor.feature.formengine.domain.validation.InvalidResult
import no.callelor.feature.formengine.domain.validation.ValidResult
import no.callelor.feature.formengine.domain.validation.allValid
import no.callelor.feature.formengine.domain.validation.reasonsOf
import no.callelor.feature.formengine.domain.validation.name as FieldLogic
import no.callelor.feature.formengine.model.AllGood
import no.callelor.feature.formengine.model.BooleanDateInput
import no.callelor.feature.formengine.model.BooleanInput
import no.callelor.feature.formengine.model.DateInput
import no.callelor.feature.formengine.model.DecimalInput
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FloatInput
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.IntegerInput
import no.callelor.feature.formengine.model.Many
import no.callelor.feature.formengine.model.StringInput
import no.callelor.feature.formengine.model.ValidationFailed
import no.callelor.feature.formengine.model.ValidationResult
import no.callelor.feature.formengine.model.parseFormValue
import no.callelor.library.feature.common.store.CommonStore
import no.callelor.feature.formengine.domain.validation.ValidationResult as Check

/**
 * The field logic of a form definition ([FormField.config]), applied to the rows built from it:
 * set value, validation, disabling and visibility.
 *
 * One call is one pass: every condition reads the rows as they came in, so a rule that depends on
 * another rule's result sees it on the next pass (FormEngineRepository repeats until stable).
 * Fields are named by their key; with a repeated key the first field wins.
 */
class LogicEngine(
    private val context: CommonStore,
    private val clock: Clock = Clock.systemDefaultZone(),
) {

    /**
     * Returns the same number of rows in the same order. A row that is not an input, or whose
     * field has no config, passes through unchanged.
     */
    suspend fun apply(rows: List<FormRow>, fields: AttributeList): List<FormRow> {
        // If two rows share an id, associateBy keeps the last one.
        val inputs = rows.filterIsInstance<FormInput>().associateBy { it.id }
        // Built once from the incoming rows, so every condition in this pass reads values from
        // before the pass.
        val pass = Pass(fields, inputs)
        val result = rows.map { row ->
            val config = (row as? FormInput)?.let { input -> fields.fields.find { it.id == input.id }?.config }
            if (row is FormInput && config != null) pass.applyTo(row, config) else row
        }
        // Counts the positions whose row differs after the pass.
        Logger.debug(FieldLogic, "Rows changed: ${rows.indices.count { rows[it] != result[it] }}")
        return result
    }

    private inner class Pass(private val fields: AttributeList, private val inputs: Map<Int, FormInput>) {

        /**
         * Steps run in order: set value, validation, disabling, visibility. Only validation sees
         * the value set in this call.
         */
        suspend fun applyTo(row: FormInput, config: FieldConfig): FormInput {
            var input = row
            // Set value: each holder in turn, so a later holder that applies wins.
            (listOfNotNull(config.setValueIfTrue) + config.setValuesIf).forEach { holder ->
                val operand = if (holder.filter.holds(row)) holder.setValue else holder.setValueIfFalse
                val value = operand?.literal()
                // A holder with no operand, or one whose operand has no literal, leaves the value
                // as it is.
                if (value != null) input = setValue(input, value)
            }
            // Validation of the field's own value (limits and validIf).
            if (config.filter != null || config.validIf != null) {
                val checks = checks(config, input.value, input)
                // The reasons are joined with ". ", e.g. "Maks 10. Forventet >= 5".
                val validation = if (allValid(checks)) AllGood else ValidationFailed(reasonsOf(checks).joinToString(". "))
                input = input.with(validation = validation)
            }
            // Disabling: Disabled belongs to the logic; a ReadOnly field stays ReadOnly.
            config.disabledIf?.let { rule ->
                val disabled = rule.holds(row)
                // Only Editable and Disabled switch into each other; ReadOnly and every other
                // state are left as they are.
                if (disabled && input.editState == FieldState.Editable) input = input.with(state = FieldState.Disabled)
                if (!disabled && input.editState == FieldState.Disabled) input = input.with(state = FieldState.Editable)
            }
            // Visibility: a field with a visibility rule is shown exactly while the rule holds.
            config.visibilityLogic?.let { input = input.with(visible = it.holds(row)) }
            return input
        }

        /** The field's own checks; an empty field has nothing to check. */
        private fun checks(config: FieldConfig, value: Any?, owner: FormInput): List<Check> {
            // A null value produces no checks.
            if (value == null) return emptyList()
            // A value that isn't numeric gives null, so it passes both max and min.
            val number = value.toNumber()
            return listOfNotNull(
                config.filter?.max?.let { max -> if (number != null && number > max) InvalidResult("Maks $max") else ValidResult },
                config.filter?.min?.let { min -> if (number != null && number < min) InvalidResult("Min $min") else ValidResult },
                config.validIf?.let { rule -> if (rule.holds(owner)) ValidResult else InvalidResult("Forventet ${rule.describe()}") },
            )
        }

        /**
         * Matched by key, not id; the first field with the key wins.
         */
        private fun field(name: String?): FormField? = fields.fields.find { it.key == name }

        /**
         * Reads the snapshot, so a value set earlier in this pass is not seen.
         */
        private fun valueOf(name: String?): Any? = field(name)?.let { inputs[it.id]?.value }

        /** [owner] is the field the rule belongs to; its value is the right side when no other is given. */
        private fun Validations.holds(owner: FormInput): Boolean =
            (filter == null || filter.filter.any { it.holds(owner) }) &&
                (validIfAny == null || validIfAny.filter.all { it.holds(owner) }) &&
                (left == null || left.holds(owner))

        private fun FieldValue.holds(owner: FormInput): Boolean {
            val subject = left?.fieldName ?: right?.fieldName
            return when (operator) {
                "exists" -> valueOf(subject) != null
                "missing" -> valueOf(subject) == null
                "valid" -> {
                    val field = field(subject)
                    val input = field?.let { inputs[it.id] }
                    // False when the field is unknown or empty; otherwise that field's own limits
                    // and validIf are checked.
                    field != null && input?.value != null && allValid(checks(field.config ?: FieldConfig(), input.value, input))
                }
                else -> {
                    // Right side: the literal first, then the named field's value, then the
                    // owner's own value. With none given, "ref <= own" compares the reference
                    // field with the owner.
                    val rightValue = right?.literal() ?: rightField?.let { valueOf(it.fieldName) } ?: owner.value
                    compare(operator, valueOf(subject), rightValue)
                }
            }
        }

        /** A rule as the owner's expected value, e.g. ">= 5 og <= 9". */
        private fun Validations.describe(): String = listOfNotNull(
            filter?.filter?.joinToString(" eller ") { it.describe() },
            validIfAny?.filter?.joinToString(" og ") { it.describe() },
            left?.let { leaf ->
                val subject = leaf.left?.fieldName ?: leaf.right?.fieldName
                val other = leaf.right?.literal() ?: leaf.rightField?.let { valueOf(it.fieldName) }
                when {
                    // These operators have no right side to show.
                    leaf.operator in listOf("exists", "missing", "valid") -> "$subject ${leaf.operator}"
                    // "ref <= own" reads from the owner's side as "own >= ref"
                    other == null -> "${flip(leaf.operator)} ${valueOf(subject) ?: subject}"
                    else -> "$subject ${leaf.operator} $other"
                }
            },
        ).joinToString(" og ")
    }

    private suspend fun setValue(input: FormInput, value: Any): FormInput {
        val number = value.toNumber()
        return when (input) {
            is StringInput -> {
                // A whole Double drops its fraction: 5.0 gives "5", while 5.5 stays "5.5".
                val text = if (value is Double && value % 1 == 0.0) value.toLong().toString() else value.toString()
                val many = input.choices?.type as? Many
                // A multi-choice field splits the text on its separator, checked against the
                // listed choice values.
                input.copy(currentValue = parseFormValue(text, many?.separator, input.choices?.choiceList?.map { it.value }.orEmpty()))
            }
            is IntegerInput -> number?.let { input.copy(currentValue = it.toLong()) } ?: input
            is FloatInput -> number?.let { input.copy(currentValue = it) } ?: input
            is DecimalInput -> input.copy(currentValue = value.toString())
            is DateInput -> number?.let { n ->
                val millis = dateMillis(n)
                input.copy(currentValue = millis, dateFormatted = context.formatDate(millis))
            } ?: input
            is BooleanInput -> input.copy(booleanItems = input.booleanItems.map { it.copy(selected = it.pbValue == number?.toLong()) })
            // The first item is "yes, on this date" (FieldAccessResolver builds it so).
            is BooleanDateInput -> number?.let { n ->
                input.copy(booleanItems = input.booleanItems.mapIndexed { i, item ->
                    if (i == 0) item.copy(selected = true, pbValue = dateMillis(n)) else item.copy(selected = false)
                })
            } ?: input
        }
    }

    /** 1–9999 is that many days from today (start of day); other numbers are a timestamp, seconds below 1e10. */
    private fun dateMillis(n: Double): Long = when {
        // With 7, the value is the start of the day seven days from today in the clock's zone. 0
        // falls to the next branch, which gives epoch 0.
        n >= 1 && n <= 9999 -> LocalDate.now(clock).plusDays(n.toLong()).atStartOfDay(clock.zone).toInstant().toEpochMilli()
        // Read as seconds: 1_700_000_000 gives 1_700_000_000_000 ms. A larger magnitude is taken
        // as milliseconds already.
        n > -10_000_000_000.0 && n < 10_000_000_000.0 -> (n * 1000).toLong()
        else -> n.toLong()
    }

    /**
     * Copies each subtype with only these three properties changed. A new FormInput subtype needs
     * a branch here and in setValue.
     */
    private fun FormInput.with(
        visible: Boolean = visibleToUser,
        state: FieldState = editState,
        validation: ValidationResult = this.validation,
    ): FormInput = when (this) {
        is StringInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is IntegerInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is FloatInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is DecimalInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is DateInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is BooleanInput -> copy(visibleToUser = visible, editState = state, validation = validation)
        is BooleanDateInput -> copy(visibleToUser = visible, editState = state, validation = validation)
    }

    private companion object {
        /**
         * The first operand that isn't null wins: int, then decimal, then string.
         */
        fun RuleOperand.literal(): Any? = int_value ?: decimal_value ?: string_value

        /** Numbers (also numeric text, comma or point) compare as numbers, anything else as text. */
        fun Any?.toNumber(): Double? = when (this) {
            is Number -> toDouble()
            is String -> replace(',', '.').toDoubleOrNull()
            else -> null
        }

        /** A missing side is unequal to everything and never ordered. */
        fun compare(operator: String, left: Any?, right: Any?): Boolean {
            // With a missing side, "!=" is true and every other operator is false.
            val order = if (left == null || right == null) null else {
                val l = left.toNumber()
                val r = right.toNumber()
                // Both sides numeric compare as numbers, so "1,5" equals 1.5 and "10" is above
                // "9"; otherwise the texts compare lexically.
                if (l != null && r != null) l.compareTo(r) else left.toString().compareTo(right.toString())
            }
            // Any other operator, including "<" and ">", never holds.
            return when (operator) {
                "==" -> order == 0
                "!=" -> order != 0
                "<=" -> order != null && order <= 0
                ">=" -> order != null && order >= 0
                else -> false
            }
        }

        /**
         * Only "<=" and ">=" are mirrored; every other operator reads the same from both sides.
         */
        fun flip(operator: String) = when (operator) {
            "<=" -> ">="
            ">=" -> "<="
            else -> operator
        }
    }
}
