/*
 * Turns a feature container outcome and the user session into the form's FeatureResult. The
 * session state is checked first, then the outcome's failure, so a loading session hides any
 * failure. Only a successful outcome seen while the session waits for user input reaches the
 * mapping path. There, fields become rows, the injected builder turns the rows into UI items, and
 * the resolver builds the model. Items must have unique ids, and onFormMapped runs only after that
 * check passes.
 */
package no.callelor.feature.formengine.access

import no.callelor.common.FieldSet
import no.callelor.common.Logger
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.LoadingResult
import no.callelor.common.model.ModelSuccess
import no.callelor.common.model.Outcome
import no.callelor.common.model.OutcomeFailure
import no.callelor.common.model.OutcomeSuccess
import no.callelor.feature.formengine.flow.FeatureStateStore
import no.callelor.feature.formengine.flow.PbFeatureContainer
import no.callelor.feature.formengine.flow.state.FormEngineUiState
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormRow
import no.callelor.feature.formengine.model.FormUiItem
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.library.feature.common.config.FeatureSwitch
import no.callelor.util.toErrorCodeString

// The resolver maps the container's fields to rows and the rows to the form's UI model.
typealias FormUiMapper = FieldAccessResolver

// An item's list key, the id that must be unique among the built items.
private val FormUiItem.id get() = key

/**
 * Item building and any work after a successful mapping are supplied by the caller as lambdas.
 */
internal class FormMapLambda(
    private val featureStateStore: FeatureStateStore,
    private val formUiMapper: FormUiMapper,
    private val logTag: String,
    private val formEngineType: FormEngineTypes,
    private val buildUiItems: suspend (List<FormRow>, FieldSet) -> List<FormUiItem>,
    private val onFormMapped: suspend (FormEngineTypes, Outcome<PbFeatureContainer>, FormUiModel) -> Unit,
) {
    suspend fun map(
        featureResult: Outcome<PbFeatureContainer>,
        isFormValid: Boolean,
        userSessionResult: UserSessionResult,
        isPersistedResult: Boolean,
        uiState: FormEngineUiState,
    ): FeatureResult<FormUiModel> {
        val state = userSessionResult.state
        val userInputs = userSessionResult.userInputs

        // While the session is loading, the feature result is not looked at
        if (state == UserSessionState.Loading) {
            // The feature state store is set to loading on every mapping that sees the loading
            // state, before the loading message is built.
            featureStateStore.emitLoading()
            val message = formUiMapper.loadingMessage()
            return LoadingResult(message)
        }

        // Reached only once the session has left the loading state.
        if (featureResult is OutcomeFailure) {
            return FailureResult(
                message = featureResult.error.toErrorCodeString(),
                error = featureResult.error
            )
        }

        // For example, a success that arrives in any state other than WaitingForUserInput gives a
        // loading result with no message, as does an outcome that is neither success nor failure.
        if (featureResult !is OutcomeSuccess || state != UserSessionState.WaitingForUserInput) {
            return LoadingResult()
        }

        val pbFeatureContainer = featureResult.value
        val isEditable = pbFeatureContainer.editConfig.isEditable
        // Fields are editable only when the container allows editing and the form type is not
        // read-only, so an editable container on a read-only type still maps read-only fields.
        val fields = formUiMapper.mapFields(
            pbFeatureContainer,
            userInputs,
            isEditable && !formEngineType.isReadOnly
        )
        val uiItems = buildUiItems(fields, pbFeatureContainer.fieldSet)
        // The persisted flag is always true for non-Deviation types; only for Deviation does it
        // follow isPersistedResult.
        val formUiModel = formUiMapper.map(
            formEngineType,
            uiItems,
            featureResult.value,
            isPersistedResult || formEngineType !is FormEngineTypes.Deviation,
            uiState,
            pbFeatureContainer.featureExist,
            pbFeatureContainer.layerName,
            isFormValid,
            FeatureSwitch.isEnabled(),
        )

        // Items are grouped by key, so any key shared by two or more items fails the check; an
        // empty list passes.
        val hasUniqueIds = uiItems.groupBy { it.id }.none { it.value.size > 1 }
        if (!hasUniqueIds) {
            // Dump every id source so the duplicate can be traced
            Logger.d(logTag, "Field items does not have unique ids")
            Logger.d(logTag, "Feature container:\n$pbFeatureContainer")
            Logger.d(logTag, "_FIELDS_")
            reportDuplicates(pbFeatureContainer.fieldSet.fields) { it.id }
            Logger.d(logTag, "_SECTIONS_")
            // Missing section layout or sections count as no section items.
            val sectionItems = pbFeatureContainer.sectionLayout?.sections?.map { it.items }?.flatten() ?: emptyList()
            reportDuplicates(sectionItems) { it.id }
            Logger.d(logTag, "_UI_ITEMS_")
            reportDuplicates(uiItems) { it.id }
            // The model built above is dropped and onFormMapped is not called.
            return FailureResult(message = "Duplicate id error")
        }

        // Runs before the success is returned, so the callback finishes before the caller sees the
        // model.
        onFormMapped(formEngineType, featureResult, formUiModel)
        return ModelSuccess(formUiModel)
    }
}
