package no.callelor.feature.formengine.access.usecase

import kotlinx.coroutines.flow.Flow
import no.callelor.common.model.Outcome
import no.callelor.feature.formengine.flow.FormsFeatureDataSource
import no.callelor.feature.formengine.flow.PbFeatureContainer

/**
 * Starts the form of a forest fire: the feature of the fire's order, loaded through the feature
 * source and reloaded when it changes.
 */
class StartFireUseCase(private val dataSource: FormsFeatureDataSource) {

    /**
     * loadFeatureFlow takes the org number first, so the two arguments change places here.
     */
    operator fun invoke(orderId: String, orgNum: String): Flow<Outcome<PbFeatureContainer>> =
        dataSource.loadFeatureFlow(orgNum, orderId, isHarvester = false, applyMapImages = false)
}
