package no.callelor.feature.formengine.store

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import no.callelor.feature.formengine.model.ReadOnlyField

/**
 * Shows the label of a read-only note on a full-width white strip, with its formatted value below
 * when it has one. Its height follows the text, with 16dp side and 12dp vertical insets.
 */
@Composable
fun renderNoteItem(
    item: ReadOnlyField
) {
    // Background comes before padding, so the white also fills the 16dp and 12dp insets.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .background(Color.White)
            .padding(
                horizontal = 16.dp,
                vertical = 12.dp
            )
    ) {
        Text(
            text = item.label
        )
        // An empty value adds no second line, so the strip then fits only the label.
        if (item.currentValue.isNotEmpty()) Text(text = item.currentValue)
    }
}
