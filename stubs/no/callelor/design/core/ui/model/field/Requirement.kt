// Stand-in for the product's design-system field model (outside this module): the input's requirement status, one type with the data model's.
package no.callelor.design.core.ui.model.field

typealias Requirement = no.callelor.data.attribute.input.status.validation.Requirement
