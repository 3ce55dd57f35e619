/*
 * Sealed root of the selection kinds, extended by One and Many.
 */
package no.callelor.feature.formengine.model

sealed class ChoiceType {}
