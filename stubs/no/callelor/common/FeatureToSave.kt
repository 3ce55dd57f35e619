// Stand-in for the product's common data model (outside this module): a feature as sent to the server.
package no.callelor.common

data class FeatureToSave(val geometry: FormMeta?, val values: CommonListHelpers, val editConfig: EditConfig)

/** A feature's geometry; this module only carries it along. */
class FormMeta
