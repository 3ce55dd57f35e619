// Stand-in for the product's attribute data model (outside this module): an input's requirement status.
package no.callelor.data.attribute.input.status.validation

enum class Requirement { ReadOnly, Ok, Required, None }
