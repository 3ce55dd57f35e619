// Stand-in for the product's shared UI (outside this module): the default last item of a list, an empty gap.
package no.callelor.ui.common.compose.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DefaultItemContent() {
    Spacer(Modifier.fillMaxWidth().height(32.dp))
}
