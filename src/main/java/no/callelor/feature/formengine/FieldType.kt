package no.callelor.feature.formengine

/**
 * How a schema field is shown and edited; resolveFieldType derives it from the field's data type
 * and name.
 */
enum class FieldType { Boolean, BooleanDate, Date, Decimal, Int, String, Float, Table, ReadOnly }
