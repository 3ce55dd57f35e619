/*
 * Holds a reusable lazy-list item lambda that draws DefaultItemContent and leaves its
 * LazyItemScope unused.
 */
package no.callelor.feature.formengine.store

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import no.callelor.ui.common.compose.components.DefaultItemContent

object FormScreenLambdas {
    val bottomSpacer: @Composable (LazyItemScope) -> Unit = {
        DefaultItemContent()
    }
}
