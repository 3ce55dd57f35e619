/*
 * Sealed sign mode base; open fieldId and signatureId let data subclasses redeclare both as their
 * own properties.
 */
package no.callelor.feature.formengine.model

sealed class SignMode(open val fieldId: Int, open val signatureId: String)
