package no.callelor.feature.formengine.choice

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
fun KeyboardDismissEffect(
    isKeyboardOpenState: State<Boolean>,
    hadFocus: MutableState<Boolean>,
    onValueChange: (String, Boolean)->Unit,
    textInput: MutableState<String>
) {
    // Commits the typed text once the keyboard closes after the field had focus
    LaunchedEffect(isKeyboardOpenState.value, key2 = hadFocus) {
        // Nothing is committed when the keyboard closes without the field having had focus, so
        // other fields' keyboards do not trigger it.
        if (!isKeyboardOpenState.value && hadFocus.value) {
            // The false flag is passed with every commit made from this effect.
            onValueChange(textInput.value, false)
        }
    }
}
