package no.callelor.feature.formengine

import java.util.Date
import no.callelor.common.AttributeList
import no.callelor.common.FieldSnapshot
import no.callelor.common.FormField
import no.callelor.common.FieldDataType

fun resolveFieldType(formField: FormField): FieldType {
    // Order matters: "_boolean_date" must be tested before "_date", or such fields would resolve
    // as Date instead of BooleanDate.
    return when {
        // special case for double epoch values, encoded as FieldDataType.FLOAT, named with suffix: "_boolean_date"
        formField.type == FieldDataType.FLOAT && formField.name.endsWith("_boolean_date", ignoreCase = true) -> FieldType.BooleanDate
        // special case for numeric boolean, accepts any name that ends with "_boolean"
        formField.type == FieldDataType.INT && formField.name.endsWith("_boolean", ignoreCase = true) -> FieldType.Boolean
        // FLOAT fields whose name ends with "_date" hold epoch timestamps
        formField.type == FieldDataType.FLOAT && formField.name.lowercase().endsWith("_date") -> FieldType.Date
        // STRING fields whose name, ignoring digits, ends with "_decimal" hold decimal numbers; the digits give the precision
        formField.type == FieldDataType.STRING && formField.name.lowercase().filterNot { it.isDigit() }.endsWith("_decimal") -> FieldType.Decimal
        // Regular form field handling
        formField.type == FieldDataType.INT -> FieldType.Int
        formField.type == FieldDataType.STRING -> FieldType.String
        formField.type == FieldDataType.FLOAT -> FieldType.Float
        formField.type == FieldDataType.TABLE -> FieldType.Table
        formField.type == FieldDataType.STRING_LIST -> FieldType.ReadOnly
        else -> FieldType.ReadOnly
    }
}

fun formatValue(formField: FormField,fields: List<FieldSnapshot>): String {
    val field = fields.find { it.id == formField.id }
    if (field == null) {
        return "<No value>"
    }

    // Handled before resolveFieldType, which would map STRING_LIST to ReadOnly and show only
    // stringValue.
    if (formField.type == FieldDataType.STRING_LIST) {
        return field.stringList?.values?.joinToString(", ") ?: ""
    }

    return when(resolveFieldType(formField)) {
        FieldType.String -> {
            // Vis label hvis domain finnes
            val domain = formField.domainValues.find { it.code == field.stringValue }
            // Primary domain labels win over fallback labels; with no match in either, the raw
            // string is shown.
            domain?.label
                ?: formField.fallbackDomainValues.find { it.code == field.stringValue }
                    .let { if (it != null) it.label else field.stringValue }
        }
        FieldType.Int -> field.longValue.toString()
        FieldType.Float -> field.doubleValue.toString()
        FieldType.Date -> Date(field.toEpochMillis() ?: 0).toString()
        FieldType.BooleanDate -> field.toEpochMillis()?.let { Date(it).toString() } ?: "Ikke satt"
        // Any value other than 1, including null, shows "No".
        FieldType.Boolean -> if (field.longValue == 1L) "Ja" else "No"
        FieldType.ReadOnly -> field.stringValue
        FieldType.Decimal -> {
            // Digits after the last "_decimal" set the precision, e.g. "price_decimal3" gives 3;
            // with no digits, 2 is used.
            val suffix = formField.name.lowercase().substringAfterLast("_decimal")
            val decimals = suffix.filter { it.isDigit() }.toIntOrNull() ?: 2
            field.stringValue?.let { value ->
                val num = value.toDoubleOrNull()
                // 3.14159 with 2 decimals gives "3,14"; text that does not parse is shown
                // unchanged.
                if (num != null) String.format("%.${decimals}f", num).replace('.', ',') else value
            }
        }
        FieldType.Table -> ""
    } ?: ""
}

/**
 * Converts a [FieldSnapshot] timestamp value to epoch milliseconds.
 * The double value is used if present, otherwise the long value.
 * Returns null if no valid date value is present.
 */
private fun FieldSnapshot.toEpochMillis(): Long? {
    val raw = doubleValue ?: longValue?.toDouble() ?: return null
    // Zero counts as unset, so a Date field shows epoch 0 and a BooleanDate field shows "Ikke
    // satt".
    if (raw == 0.0) return null
    // Magnitudes under 10 billion are read as seconds, e.g. 1_700_000_000 becomes
    // 1_700_000_000_000 ms, while 1_700_000_000_000 is kept as ms.
    return if (raw > -10_000_000_000 && raw < 10_000_000_000) {
        // Looks like seconds, multiply by 1000 for ms
        (raw * 1000.0).toLong()
    } else {
        raw.toLong()
    }
}

internal fun MutableList<FieldSnapshot>.putStringById(fieldId: Int?, value: String?): List<FieldSnapshot> {
    if (fieldId == null) return this
    if (value == null) return this
    // Removing before adding keeps one snapshot per id, but the updated entry moves to the end of
    // the list.
    val idx = indexOfFirst { it.id == fieldId }
    if (idx != -1)
        removeAt(idx)
    add(FieldSnapshot(fieldId, value))
    return this
}

/**
 * assumes correct type of value for the type of field provided.
 */
internal fun MutableList<FieldSnapshot>.putTypedValue(field: FormField?, value: String?): List<FieldSnapshot> {
    if (field == null) return this
    if (value == null) return this
    val snapshot = when (field.type) {
        FieldDataType.STRING -> FieldSnapshot(field.id, value)
        FieldDataType.INT -> value.toLongOrNull()?.let { FieldSnapshot(field.id, longValue = it) }
        // A comma decimal separator is accepted, e.g. "2,5" is stored as 2.5.
        FieldDataType.FLOAT -> value.replace(',', '.').toDoubleOrNull()?.let { FieldSnapshot(field.id, doubleValue = it) }
        else -> null
    } ?: return this
    val idx = indexOfFirst { it.id == field.id }
    if (idx != -1)
        removeAt(idx)
    add(snapshot)
    return this
}

internal fun MutableList<FieldSnapshot>.putBooleanById(fieldId: Int?, boolean: Boolean): List<FieldSnapshot> {
    if (fieldId == null) return this
    val idx = indexOfFirst { it.id == fieldId }
    if (idx != -1)
        removeAt(idx)
    add(FieldSnapshot(fieldId, longValue = if (boolean) 1L else 0L))
    return this
}

/**
 * Finds the field with the given name, or null if there is none.
 */
internal fun AttributeList.findField(name: String): FormField? {
    // Matching is exact and case-sensitive, and the first match wins.
    return fields.find { it.name.contentEquals(name) }
}

/**
 * The functions above, called as FormValues.x(receiver, …); getField is findField under another name.
 */
object FormValues {
    fun resolveFieldType(formField: FormField): FieldType = no.callelor.feature.formengine.resolveFieldType(formField)
    fun formatValue(formField: FormField, fields: List<FieldSnapshot>): String = no.callelor.feature.formengine.formatValue(formField, fields)
    fun findField(attributes: AttributeList, name: String): FormField? = attributes.findField(name)
    fun getField(attributes: AttributeList, name: String): FormField? = attributes.findField(name)
    fun putTypedValue(list: MutableList<FieldSnapshot>, field: FormField?, value: String?): MutableList<FieldSnapshot> = list.apply { putTypedValue(field, value) }
    fun putStringById(list: MutableList<FieldSnapshot>, fieldId: Int?, value: String?): MutableList<FieldSnapshot> = list.apply { putStringById(fieldId, value) }
    fun putBooleanById(list: MutableList<FieldSnapshot>, fieldId: Int?, boolean: Boolean): MutableList<FieldSnapshot> = list.apply { putBooleanById(fieldId, boolean) }
}
