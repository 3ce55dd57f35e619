package no.callelor.feature.formengine.data

import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.PbFeatureContainer

// FormEngineRepository's names for the feature source, the map feature store and the loaded form
typealias FormEngineService = FormsFeatureDataSource
/**
 * These aliases create no new types, so a MapFeatureRepository is accepted wherever a
 * FeatureStateStore is expected.
 */
typealias MapFeatureRepository = FeatureStateStore
typealias FormDefinition = PbFeatureContainer
