// Stand-in for the product's shared UI (outside this module): a StateFlow read as Compose state.
package no.callelor.ui.shared.compose.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.StateFlow

@Composable
fun <T> StateFlow<T>.collectState(): State<T> = collectAsState()
