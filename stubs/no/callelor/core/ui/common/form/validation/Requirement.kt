// Stand-in for the product's form UI kit (outside this module): the input's requirement status, one type with the data model's.
package no.callelor.core.ui.common.form.validation

typealias Requirement = no.callelor.data.attribute.input.status.validation.Requirement
