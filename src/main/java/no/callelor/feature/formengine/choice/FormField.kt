/*
 * Draws a form field's label row and an info icon that opens a popover. InfoButton keeps a
 * nullable message state that it shares with InfoMessagePopover: a click on the icon fills it
 * through setInfoMessage, and CallbackEffect stays composed while it is set. FormFieldContent
 * reads a FormInput's edit state, user-input flag, alias and validation status to choose padding,
 * label colour and trailing markers.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import infoIconTint
import userInputLabelColor
import no.callelor.core.ui.common.form.popover.InfoMessage
import no.callelor.core.ui.common.form.popover.InfoMessagePopover
import no.callelor.core.ui.common.form.validation.Requirement
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.store.CallbackEffects.CallbackEffect
import no.callelor.feature.formengine.store.PaddingLarge
import no.callelor.feature.formengine.store.PaddingSmall
import org.jetbrains.compose.resources.painterResource
import resources.Res
import resources.disabled_icon
import resources.info_icon

@Composable
internal fun InfoButton(modifier: Modifier = Modifier, text: String) {
    // Null means no message is pending; the same holder is handed to the popover, so a click here
    // and the popover act on one shared value.
    val infoMessage = remember { mutableStateOf<InfoMessage?>(null) }
    // CallbackEffect is composed only while a message is set and leaves composition once the value
    // returns to null.
    if (infoMessage.value != null) {
        CallbackEffect()
    }
    InfoMessagePopover(infoMessage) {}
    Icon(
        painter = painterResource(Res.drawable.info_icon),
        contentDescription = null,
        modifier = modifier.size(26.dp).clickable { setInfoMessage(infoMessage, text) },
        tint = MaterialTheme.colorScheme.infoIconTint
    )
}
@Composable
internal fun FormFieldContent(modifier: Modifier = Modifier, formInput: FormInput){
    // Computed once and reused by both padding calls below.
    val fieldIsReadOnly : Boolean = formInput.editState == FieldState.ReadOnly
    Box(modifier = modifier) {

        // The two padding calls stack: a read-only field gets 0dp vertically plus PaddingSmall on
        // top, while an editable one gets PaddingLarge above and below and nothing extra on top.
        Box (modifier = Modifier.align(Alignment.CenterStart).fillMaxWidth()
            .padding(vertical = if (fieldIsReadOnly) 0.dp else PaddingLarge)
            // Read-only fields get a small top offset; fields with an alias leave room at the end
            .padding(top = if (fieldIsReadOnly) PaddingSmall else 0.dp, end = if(formInput.alias != null) 64.dp else 0.dp)
        ){
            Row( modifier = Modifier.align(Alignment.CenterStart), verticalAlignment = Alignment.CenterVertically ){
                Text(
                    text = formInput.name,
                    style = MaterialTheme.typography.labelLarge,
                    color = if(formInput.inputByUser) MaterialTheme.colorScheme.userInputLabelColor
                    else MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.W600
                )
                // A disabled field shows a 12dp icon after the name, 4dp from the text.
                if(formInput.editState == FieldState.Disabled){
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        painter = painterResource(Res.drawable.disabled_icon),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The asterisk appears only when the status equals Requirement.Required; any other
                // status shows no marker.
                if (formInput.validationStatus == Requirement.Required) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Text(
                        text = "*",
                        color = MaterialTheme.colorScheme.secondaryContainer,
                        fontWeight = FontWeight.W800,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }
    }
}
private fun setInfoMessage(infoMessage: MutableState<InfoMessage?>, text: String) {
    // Only the body text is filled; the first InfoMessage argument is left empty.
    infoMessage.value = InfoMessage("", text)
}
