package no.callelor.feature.formengine.access

// FormEngineRepository's name for the host's provider of FromViewModel forms
typealias ViewModelMapper = FeatureFlowProvider
