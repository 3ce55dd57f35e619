/*
 * Keeps a shared composable lambda that shows an indeterminate circular progress indicator tinted
 * with the theme's onSurface color.
 */
package no.callelor.feature.formengine.store

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

object ThemeWrapperComposables {
    val lambda: @Composable () -> Unit = {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}
