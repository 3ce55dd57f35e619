/*
 * Renders a form text field whose text lives in a caller-owned MutableState, with an optional
 * error line below it and optional step buttons on either side. Typed text and button steps both
 * go through transform, are written back into that state, and are reported with isRowExit false. A
 * final report with isRowExit true is made once per focus session, when the field loses focus or
 * the keyboard is hidden. The shared hadFocus flag lets only one of those two paths make that
 * report.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import no.callelor.feature.formengine.model.ValidationFailed
import no.callelor.feature.formengine.model.ValidationResult
import no.callelor.ui.design.components.input.FormTextFieldDefaults

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.add
import resources.remove

/**
 * Text input with placeholder, validation message and optional +/- step buttons.
 *
 * Edits are passed through [transform] and reported with `isRowExit = false`; the value is
 * reported again with `isRowExit = true` when the field loses focus.
 * With an unlimited [maxLines] the field collapses to two lines when unfocused, and a "..."
 * marker is shown for long values.
 *
 * @param showActions Whether the +/- step buttons are shown; also centers the text.
 */
@Composable
fun NumberInputField(
    modifier: Modifier = Modifier,
    value: MutableState<String>,
    label: String = "",
    enabled: Boolean,
    keyboardType: KeyboardType,
    onValueChange: (String, isRowExit: Boolean) -> Any,
    transform: (String) -> String = { it },
    validation: ValidationResult,
    maxLines: Int = Int.MAX_VALUE,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    readOnly: Boolean = false,
    showActions: Boolean = false,
    minHeight: Dp = 58.dp,
) {
    // Only a ValidationFailed result yields a message; any other result leaves it null, which
    // clears both the error styling and the message text below.
    val errorMessage = (validation as? ValidationFailed)?.message
    // A bottom ime inset above zero is taken to mean the keyboard is showing; rememberUpdatedState
    // lets the effect read the latest visibility.
    val imeVisible = rememberUpdatedState(WindowInsets.ime.getBottom(LocalDensity.current) > 0)
    // Set when focus is gained and cleared right after a commit, so that a keyboard dismissal
    // followed by focus loss produces a single isRowExit report.
    val hadFocus = remember { mutableStateOf(false) }

    // Commit the value when the keyboard is dismissed while the field still holds focus
    LaunchedEffect(imeVisible.value to hadFocus.value) {
        // The effect is keyed on the pair, so it restarts when either part changes. Example: with
        // the field focused the keyboard is hidden, the key becomes (false, true), the value is
        // committed and hadFocus is cleared. A later focus loss then finds hadFocus false and
        // skips a second commit.
        if (!imeVisible.value && hadFocus.value) {
            onValueChange(value.value, true)
            hadFocus.value = false
        }
    }

    val focusManager = LocalFocusManager.current
    // Starts at maxLines and survives configuration changes. Only an unlimited field ever changes
    // it, moving between Int.MAX_VALUE and 2.
    val lines = rememberSaveable { mutableStateOf(maxLines) }
    val rawValue = value.value
    // Only Int.MAX_VALUE counts as unlimited. A caller passing a finite limit such as 3 keeps that
    // height and never gets the collapse or the "..." marker. In the unlimited case, a
    // 71-character single line or a value with three short lines is marked.
    val unlimitedLines = maxLines == Int.MAX_VALUE
    // Long values collapsed to two lines get a "..." marker
    val showEllipsis = lines.value == 2 && unlimitedLines &&
        (rawValue.length > 70 || rawValue.lines().size > 2)

    Column {
        // Edits are transformed before they are stored, so the state and the reported value always
        // hold the transformed text rather than the raw keystrokes.
        OutlinedTextField(
            value = rawValue,
            onValueChange = {
                value.value = transform(it)
                onValueChange(value.value, false)
            },
            modifier = modifier
                .sizeIn(minHeight = minHeight)
                .animateContentSize()
                .onFocusChanged { state ->
                    if (unlimitedLines) {
                        // Expands to the full limit while editing and collapses to two lines when
                        // focus leaves.
                        lines.value = if (state.hasFocus) maxLines else 2
                    }
                    // A focus loss commits only if focus was gained earlier in this session, so
                    // the initial unfocused callback reports nothing.
                    if (state.hasFocus) {
                        hadFocus.value = true
                    } else if (hadFocus.value) {
                        onValueChange(value.value, true)
                        hadFocus.value = false
                    }
                }
                .focusable(enabled = !readOnly),
            enabled = !readOnly,
            textStyle = if (showActions) {
                // Centered text keeps the number visually between the two step buttons.
                LocalTextStyle.current.copy(textAlign = TextAlign.Center)
            } else {
                LocalTextStyle.current
            },
            placeholder = {
                Box(modifier = Modifier.fillMaxWidth()) {
                    // The placeholder follows the same alignment as the entered text.
                    Text(
                        label,
                        modifier = Modifier.align(if (showActions) Alignment.Center else Alignment.CenterStart),
                        color = MaterialTheme.colorScheme.placeholderColor(),
                    )
                }
            },
            leadingIcon = if (showActions) {
                {
                    // Steps down through decrementValue, which may clamp to "0" depending on the
                    // transform.
                    ActionButton(
                        icon = Res.drawable.remove,
                        label = "Remove",
                        enabled = !readOnly,
                        onClick = { decrementValue(value, transform, onValueChange) },
                    )
                }
            } else null,
            trailingIcon = if (showEllipsis || showActions) {
                {
                    Row {
                        // The marker sits before the add button in the same trailing row, so both
                        // can appear together.
                        if (showEllipsis) {
                            EllipsisText()
                        }
                        if (showActions) {
                            ActionButton(
                                modifier = Modifier.padding(end = 4.dp),
                                icon = Res.drawable.add,
                                label = "Add",
                                enabled = !readOnly,
                                onClick = { incrementValue(value, transform, onValueChange) },
                            )
                        }
                    }
                }
            } else null,
            isError = errorMessage != null,
            keyboardOptions = KeyboardOptions(
                capitalization = capitalization,
                keyboardType = keyboardType,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus(true) }),
            maxLines = lines.value,
            colors = FormTextFieldDefaults.colors(),
        )

        // The message renders outside the text field, so it adds height below the field instead of
        // inside it.
        if (errorMessage != null) {
            Text(
                errorMessage,
                modifier = Modifier.padding(4.dp),
                color = MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Small icon button for the number field actions (+ / −).
 */
@Composable
private fun ActionButton(
    modifier: Modifier = Modifier,
    icon: DrawableResource,
    label: String,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Zero content padding lets the icon fill the 28 dp button.
    Button(
        onClick = onClick,
        modifier = modifier
            .padding(horizontal = 8.dp)
            .size(28.dp),
        enabled = enabled,
        contentPadding = PaddingValues(0.dp),
    ) {
        Icon(painterResource(icon), contentDescription = label)
    }
}

/**
 * Increments the value by 1, treating a non-numeric value as 0.
 */
private fun incrementValue(
    value: MutableState<String>,
    transform: (String) -> String,
    onValueChange: (String, isRowExit: Boolean) -> Any,
) {
    // Anything that does not parse as an Int counts as 0. Example: "abc" becomes "1" and "5"
    // becomes "6", each passed through transform.
    val current = value.value.toIntOrNull() ?: 0
    value.value = transform((current + 1).toString())
    onValueChange(value.value, false)
}

/**
 * Decrements the value by 1, treating a non-numeric value as 0.
 * Sets "0" when the value is not positive and the transform rejects "-".
 */
private fun decrementValue(
    value: MutableState<String>,
    transform: (String) -> String,
    onValueChange: (String, isRowExit: Boolean) -> Any,
) {
    // Same parsing rule as incrementValue: "" or "x" count as 0.
    val current = value.value.toIntOrNull() ?: 0
    val candidate = current - 1
    // Probing transform("-") detects whether the transform strips a minus sign. Example: the value
    // is "0" and transform("-") returns "", so the result stays "0". If the minus is kept, the
    // result is transform("-1"). The value "3" always becomes transform("2").
    value.value = if (current <= 0 && transform("-") == "") "0" else transform(candidate.toString())
    onValueChange(value.value, false)
}

/** "..." marker shown for long values collapsed to two lines. */
@Composable
private fun EllipsisText() {
    // Plain text with the default style, placed in the trailing icon slot.
    Text("...")
}
