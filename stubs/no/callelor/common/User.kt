// Stand-in for the product's common data model (outside this module): the field set the form logic runs against.
package no.callelor.common

typealias User = AttributeList
