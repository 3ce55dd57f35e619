package no.callelor.feature.formengine.choice

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import no.callelor.feature.formengine.model.FieldState
import userInputLabelColor

/**
 * Shows a read-only field as its [text], and any other field (editable or disabled) as its edit
 * [content]; a disabled field's content shows by itself that it cannot be edited. Text the user
 * entered is drawn in the user-input colour, as the field label is.
 */
@Composable
fun FieldFrame(
    modifier: Modifier,
    state: FieldState,
    text: String?,
    inputByUser: Boolean,
    content: @Composable () -> Unit,
) {
    // Only ReadOnly takes the text path, so Disabled and every other state show the edit content.
    // A null text is drawn as an empty string.
    if (state == FieldState.ReadOnly) {
        Text(
            text.orEmpty(),
            modifier,
            color = if (inputByUser) MaterialTheme.colorScheme.userInputLabelColor else MaterialTheme.colorScheme.onSurface,
        )
    } else {
        // content gets no state from here, so each caller must make its own content read-only when
        // disabled, as DecimalNumberField does with readOnly.
        content()
    }
}

/** [FieldFrame] for a field whose read-only text is [label]; [details] are not shown in either mode. */
@Composable
fun FieldContainer(
    modifier: Modifier,
    state: FieldState,
    label: String?,
    details: String?,
    content: @Composable () -> Unit,
) = FieldFrame(modifier, state, label, false, content)

/** [FieldFrame] for a field whose read-only text is [value], marked as user input by [inputByUser]. */
@Composable
fun FieldModeSwitch(
    modifier: Modifier,
    state: FieldState,
    value: String?,
    inputByUser: Boolean,
    content: @Composable () -> Unit,
) = FieldFrame(modifier, state, value, inputByUser, content)

/** [FieldFrame] for a field whose read-only text is [value]; [title] is the edit content's own. */
@Composable
fun FieldModeSwitch(
    modifier: Modifier,
    state: FieldState,
    value: String?,
    title: String,
    content: @Composable () -> Unit,
) = FieldFrame(modifier, state, value, false, content)

/** [FieldFrame] with [editContent] and the read-only text [readContent]; [isRequired] is shown by the label. */
@Composable
fun FieldModeSwitch(
    modifier: Modifier,
    state: FieldState,
    isRequired: Boolean,
    editContent: @Composable () -> Unit,
    readContent: String?,
) = FieldFrame(modifier, state, readContent, false, editContent)
