package no.callelor.feature.formengine.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import no.callelor.common.model.LoadFailed
import no.callelor.common.model.LoadState
import no.callelor.common.model.LoadUnavailable
import no.callelor.common.model.Loaded
import no.callelor.common.model.Loading
import no.callelor.feature.formengine.model.FormAction
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.NavigateBack
import no.callelor.feature.formengine.model.SaveForm
import no.callelor.feature.formengine.model.SubmitForm
import no.callelor.ui.shared.compose.BackHandler
import no.callelor.ui.shared.compose.scroll.LazyListScrollbar
import no.callelor.ui.shared.compose.state.collectState
import no.callelor.ui.shared.compose.widgets.sheet.SheetScaffold
import no.callelor.ui.shared.compose.widgets.status.LoadStateContent
import no.callelor.ui.shared.compose.widgets.status.StatusMessage

import org.jetbrains.compose.resources.stringResource

import resources.Res
import resources.form_load_failed
import resources.form_unavailable

val PaddingLarge = 16.dp
val PaddingSmall = 8.dp
val PaddingMedium = 16.dp

/**
 * Renders the form driven by [store].
 *
 * @param store      the FormEngineStore driving this form.
 * @param isEditing  when true, the form is shown inside a sheet with title, subtitle and save action.
 * @param onBack     called on back navigation; when null, [NavigateBack] is dispatched instead.
 * @param onSave     provided to the form through [LocalOnSave].
 */
@Composable
fun FormContent(
    store: FormEngineStore,
    isEditing: Boolean = true,
    onBack: (() -> Unit)? = null,
    onSave: () -> () -> Unit = { {} },
) {
    val state = store.state.collectState().value
    val onAction: (FormAction) -> Unit = { store.dispatch(it) }
    val listState = rememberLazyListState()
    // Saveable so a pending focus clear survives recreation; it is set in FormElements and
    // consumed on the next composition of FormContent.
    val clearFocus = rememberSaveable { mutableStateOf(false) }

    // Clears focus once after a save or submit action was triggered.
    if (clearFocus.value) {
        // Runs during composition, not in an effect, so it fires on the recomposition right after
        // the flag flips and then resets the flag so it happens once per save or submit.
        LocalFocusManager.current.clearFocus(true)
        clearFocus.value = false
    }

    FormSideEffects(store)

    CompositionLocalProvider(LocalOnSave provides onSave) {
        if (isEditing) {
            // Empty strings keep the sheet header renderable while the form is still loading or
            // failed.
            val title = state.dataOrNull?.header?.title ?: ""
            val subtitle = state.dataOrNull?.header?.subtitle ?: ""
            SheetScaffold(
                Modifier.wrapContentHeight(),
                title,
                subtitle,
                { onAction(NavigateBack) },
                actions = {
                    val saveButton = state.dataOrNull?.justSaveButton
                    if (saveButton != null) {
                        TextButton(
                            onClick = { onAction(saveButton.action) },
                            modifier = Modifier.padding(horizontal = 4.dp),
                        ) {
                            Text(
                                text = saveButton.label,
                                color = MaterialTheme.colorScheme.primary,
                                fontSize = 16.sp,
                            )
                        }
                    }
                },
            ) {
                // True selects LoadStateContent for the sheet; the inline branch below renders
                // each load state itself with fixed-height centered boxes.
                FormPanel(store, state, listState, clearFocus, onAction, true)
            }
        } else {
            FormPanel(store, state, listState, clearFocus, onAction, false)
        }
    }

    // An explicit onBack takes over entirely; NavigateBack is then not dispatched for system back,
    // though the sheet's own back action still dispatches it.
    BackHandler {
        if (onBack != null) {
            onBack()
        } else {
            onAction(NavigateBack)
        }
    }
}

@Composable
private fun FormPanel(
    store: FormEngineStore,
    state: LoadState<FormUiModel>,
    listState: LazyListState,
    clearFocus: MutableState<Boolean>,
    onAction: (FormAction) -> Unit,
    withStateContainer: Boolean,
) {
    // Plain remember, not saveable, so a pending confirmation is dropped if the composition is
    // recreated.
    val pendingAction = remember { mutableStateOf<FormAction?>(null) }
    // The confirmed action goes straight to the store, bypassing the focus-clearing and
    // confirmation checks in FormElements, so it cannot re-open the dialog.
    ConfirmationDialog(pendingAction, { store.dispatch(it) })

    Box(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        contentAlignment = Alignment.TopCenter,
    ) {
        if (withStateContainer) {
            LoadStateContent(state) {
                // The cast holds only because LoadStateContent is trusted to invoke this block for
                // a Loaded state; any other state here would throw ClassCastException.
                FormElements((state as Loaded<FormUiModel>).data, listState, clearFocus, pendingAction, onAction)
            }
        } else {
            when (state) {
                is Loaded -> FormElements(state.data, listState, clearFocus, pendingAction, onAction)
                is Loading -> CenteredBox { CircularProgressIndicator() }
                is LoadFailed -> CenteredBox {
                    StatusMessage(
                        message = state.message ?: stringResource(Res.string.form_load_failed),
                        contentPadding = PaddingValues(16.dp),
                    )
                }
                is LoadUnavailable -> CenteredBox {
                    StatusMessage(
                        message = state.message ?: stringResource(Res.string.form_unavailable),
                        contentPadding = PaddingValues(16.dp),
                    )
                }
            }
        }
        // Drawn after the content so it overlays the list on the right edge; it shares listState,
        // so it tracks the list even across state changes.
        LazyListScrollbar(Modifier.align(Alignment.CenterEnd), listState)
    }
}

@Composable
private fun FormElements(
    model: FormUiModel,
    listState: LazyListState,
    clearFocus: MutableState<Boolean>,
    pendingAction: MutableState<FormAction?>,
    onAction: (FormAction) -> Unit,
) {
    FormElementList(listState, model) { action ->
        if (action is SaveForm || action is SubmitForm) {
            // Focus is cleared for save and submit even when the action then waits on a
            // confirmation dialog, so the keyboard closes before the dialog appears.
            clearFocus.value = true
        }
        // Actions that carry a confirmation are held until the user answers the dialog.
        if (action.confirmation != null) {
            // Holding the action here shows ConfirmationDialog; only one action can wait at a
            // time, and a second tap replaces the first.
            pendingAction.value = action
        } else {
            onAction(action)
        }
    }
}

@Composable
private fun CenteredBox(content: @Composable () -> Unit) {
    // Fixed 96 dp height gives loading and error states a stable footprint inside wrap-content
    // containers.
    Box(
        modifier = Modifier.fillMaxWidth().height(96.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@Composable
private fun ConfirmationDialog(
    pendingAction: MutableState<FormAction?>,
    onConfirm: (FormAction) -> Unit,
) {
    // Read once so the button callbacks dispatch this exact action even after pendingAction is
    // cleared.
    val action = pendingAction.value
    if (action != null) {
        DialogShownEffect()
        // Dismissing by tapping outside, back, or the dismiss button all just drop the action
        // without dispatching it.
        AlertDialog(
            onDismissRequest = { pendingAction.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingAction.value = null
                    onConfirm(action)
                }) {
                    // Each label falls back to a fixed default when the confirmation omits it or
                    // is null.
                    Text(
                        text = action.confirmation?.confirmLabel ?: "Ok",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingAction.value = null }) {
                    Text(
                        text = action.confirmation?.dismissLabel ?: "Cancel",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            },
            title = {
                Text(
                    text = action.confirmation?.title ?: "Sikker?",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.labelLarge,
                )
            },
            text = {
                Text(
                    text = action.confirmation?.message ?: "Sikker?",
                    color = MaterialTheme.colorScheme.onSurface,
                )
            },
            tonalElevation = 0.dp,
        )
    }
}
