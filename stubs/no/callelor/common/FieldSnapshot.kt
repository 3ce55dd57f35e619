// Stand-in for the product's common data model (outside this module): one field's stored value.
package no.callelor.common

data class FieldSnapshot(
    val id: Int,
    val stringValue: String? = null,
    val longValue: Long? = null,
    val doubleValue: Double? = null,
    val stringList: StringList? = null,
    val table: TableValue? = null,
) {
    constructor(key: Int, int_value: Long? = null, decimal_value: Double? = null, string_value: String? = null) :
        this(key, string_value, int_value, decimal_value)

    constructor(id: Int, numberValue: Double?) : this(id, null, null, numberValue)

    val fieldId: Int get() = id
    fun code(): Int = id
    fun label(): String? = stringValue
}

data class StringList(val values: List<String> = emptyList())

data class TableValue(val rows: List<TableRowValue> = emptyList())

data class TableRowValue(val cells: List<TableCellValue> = emptyList())

data class TableCellValue(val columnId: String, val value: String? = null)
