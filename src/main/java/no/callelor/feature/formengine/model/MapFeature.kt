package no.callelor.feature.formengine.model

/**
 * Map features are saved in the map, so this save kind carries nothing.
 */
data object MapFeatureSave : SaveType()
