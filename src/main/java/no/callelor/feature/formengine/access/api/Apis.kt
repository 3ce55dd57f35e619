/*
 * Maps the repository's plug-in names onto the access.source types; an alias makes no new type, so
 * either name refers to the same one.
 */
package no.callelor.feature.formengine.access.api

import no.callelor.feature.formengine.access.source.FalseFlagProvider
import no.callelor.feature.formengine.access.source.FlagProvider
import no.callelor.feature.formengine.access.source.QueryGateway
import no.callelor.feature.formengine.access.source.SessionSource
import no.callelor.feature.formengine.access.source.StubQueryGateway

// FormEngineRepository's names for the host plug-ins of access.source
typealias DeviationApi = SessionSource
typealias ForestFireApi = QueryGateway
/**
 * Only the forest fire and work order plug-ins get a Default alias (StubQueryGateway and
 * FalseFlagProvider); DeviationApi has none here.
 */
typealias DefaultForestFireApi = StubQueryGateway
typealias WorkOrderApi = FlagProvider
typealias DefaultWorkOrderApi = FalseFlagProvider
