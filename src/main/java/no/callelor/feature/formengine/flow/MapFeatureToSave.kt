/*
 * Pairs a FeatureToSave with a formValid flag so both travel together as one value.
 */
package no.callelor.feature.formengine.flow

import no.callelor.common.FeatureToSave

data class MapFeatureToSave(val featureToSave: FeatureToSave, val formValid: Boolean)
