/*
 * Fetches one feature from the owner's repository, attaches map images supplied by the caller, and
 * emits exactly one result: ModelSuccess on success, or a logged FailureResult on any exception.
 * The constructor fixes the lookup keys, and each call to invoke runs the fetch again.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.Logger
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess

class FeatureLoader(
    private val owner: FormsFeatureDataSource,
    private val collectionName: String,
    private val templateName: String,
    private val globalId: String?,
    private val orgNum: String?,
    private val orderId: String?
) {
    suspend operator fun invoke(
        collector: FlowCollector<FeatureResult<PbFeatureContainer>>,
        currentVersion: Long,
        mapSectionAttachments: List<MapImage>
    ) {
        val result =
            try {
                with(owner.repository) {
                    val pbFeatureFromServer =
                        fetchFeature(collectionName, templateName, globalId, orgNum)
                    // copy replaces the mapSectionAttachments the server returned with the
                    // caller's list, so passing an empty list clears them.
                    val feature =
                        pbFeatureFromServer.copy(mapSectionAttachments = mapSectionAttachments)
                    ModelSuccess(
                        feature
                    )
                }
            } catch (e: Exception) {
                Logger.error(owner.logTag, "Failed to get feature", e)
                FailureResult(e)
            }

        // The emit is outside the try, so an exception thrown by the collector itself propagates
        // instead of becoming a FailureResult.
        collector.emit(result)
    }
}
