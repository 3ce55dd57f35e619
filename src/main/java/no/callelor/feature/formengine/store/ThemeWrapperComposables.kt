package no.callelor.feature.formengine.store

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ext.q

object ThemeWrapperComposables {
    /**
     * Progress indicator tinted from the current MaterialTheme color scheme.
     */
    val lambda: @Composable () -> Unit = {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.q()
        )
    }
}
