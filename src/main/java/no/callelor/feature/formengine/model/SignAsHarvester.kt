/*
 * Sign mode whose data class equality and copy cover the overridden fieldId and signatureId.
 */
package no.callelor.feature.formengine.model

data class SignAsHarvester(override val fieldId: Int, override val signatureId: String) : SignMode(fieldId, signatureId)
