/*
 * Logs a form mapping failure and emits it to the collecting flow as a FailureResult.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.common.Logger
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.util.toErrorCodeString

internal suspend fun FlowCollector<FeatureResult<FormUiModel>>.handleFormError(
    throwable: Throwable,
    logTag: String,
) {
    Logger.e(logTag, "Failed to map form", throwable)
    // The throwable becomes the error-code text for the message and is also kept on the result as
    // its error.
    val displayText = throwable.toErrorCodeString()
    emit(FailureResult(message = displayText, error = throwable))
}
