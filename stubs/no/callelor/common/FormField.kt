// Stand-in for the product's common data model (outside this module): a field of a feature's schema.
package no.callelor.common

data class FormField(
    val key: String,
    val type: FieldDataType,
    val id: Int,
    val isRequired: Boolean = false,
    val isEnabled: Boolean = true,
    val label: String = "",
    val pageId: Int = 0,
    val notes: String = "",
    val suggestions: List<Suggestion> = emptyList(),
    val multiSeparator: String = "",
    val config: FieldConfig? = null,
    val listOptions: List<Suggestion> = emptyList(),
    val isNoteVisible: Boolean = true,
    val isHiddenInForm: Boolean = false,
    val order: Int = 0,
    val superOrder: Int = 0,
    val columns: List<TableColumn> = emptyList(),
    val displayMode: DisplayMode = DisplayMode.DEFAULT,
    val minRows: Int = 0,
    val settings: FieldSettings? = null,
) {
    val name: String get() = key
    val propertyName: String get() = key
    val uniqueTag: String get() = label
    val section: Int get() = pageId
    val options: List<Suggestion> get() = suggestions
    val domainValues: List<Suggestion> get() = suggestions
    val fallbackDomainValues: List<Suggestion> get() = listOptions
    val choiceSeparator: String get() = multiSeparator
    val note: String get() = notes
    val reference: FieldSettings? get() = settings
    val requirement: Boolean? get() = if (isRequired) true else null
    val isReadOnly: Boolean get() = !isEnabled
    fun canEdit(): Boolean = isEnabled
    fun name(): String = key
    fun intValue(): Int = id
}

data class TableColumn(val id: String, val header: String = "")

data class FieldSettings(val numberFormat: NumberFormat? = null) {
    val metadata: NumberFormat? get() = numberFormat
}

data class NumberFormat(val allowsNegative: Boolean = false) {
    val isPreset: Boolean get() = allowsNegative
}

enum class DisplayMode { DEFAULT, HIDE }

enum class FieldDataType { INT, FLOAT, STRING, TABLE, STRING_LIST }

typealias FieldType = FieldDataType
