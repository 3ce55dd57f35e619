/*
 * Turns each upstream Long tick into a new feature fetch through FormsFeatureDataSource and
 * forwards the result downstream as ModelSuccess.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector

import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess

internal class FeatureCollector(
    private val downstream: FlowCollector<FeatureResult<PbFeatureContainer>>,
    private val dataSource: FormsFeatureDataSource,
    private val orgNum: String,
    private val contractorOrderId: String,
    private val isHarvester: Boolean,
    private val applyMapImages: Boolean
) : FlowCollector<Long> {
    /**
     * The tick value is ignored. It only triggers a reload with the fixed constructor arguments. A
     * failed fetch throws out of emit, so the catch around collect in loadFeatureFlow handles it.
     */
    override suspend fun emit(value: Long) {
        val feature = dataSource.fetchFeature(
            orgNum,
            contractorOrderId,
            isHarvester,
            applyMapImages
        )
        downstream.emit(ModelSuccess(feature))
    }
}
