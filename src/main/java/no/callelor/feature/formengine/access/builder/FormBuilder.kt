package no.callelor.feature.formengine.access.builder

import no.callelor.feature.formengine.domain.assembly.FormAssembler

// FormEngineRepository's name for the assembler of the feature to save
typealias FormBuilder = FormAssembler
