// Stand-in for the product's common data model (outside this module): a feature's schema and its values.
package no.callelor.common

data class AttributeList(val fields: List<FormField> = emptyList()) {
    fun attributes(): List<FormField> = fields
}

typealias FieldSet = AttributeList

data class CommonListHelpers(val values: List<FieldSnapshot> = emptyList()) {
    val snapshots: List<FieldSnapshot> get() = values
    fun entries(): List<FieldSnapshot> = values
}
