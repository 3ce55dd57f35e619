/*
 * Holds two composable lambdas that draw fixed Ok and Cancel labels as RowScope content, both
 * tinted with the current theme's onSurface color.
 */
package no.callelor.feature.formengine.choice

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Ok / Cancel button contents.
 */
internal object DialogButtons {

    /**
     * Stored as a value, so it can be passed wherever RowScope content is expected.
     */
    val okButton: @Composable RowScope.() -> Unit = {
        Text("Ok", color = MaterialTheme.colorScheme.onSurface)
    }

    val cancelButton: @Composable RowScope.() -> Unit = {
        Text("Cancel", color = MaterialTheme.colorScheme.onSurface)
    }
}
