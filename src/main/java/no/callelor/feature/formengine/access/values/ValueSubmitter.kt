package no.callelor.feature.formengine.access.values

import no.callelor.feature.formengine.access.submit.FormValueSubmitter

// FormEngineRepository's name for the submitter of the value intents
typealias ValueSubmitter = FormValueSubmitter
