// Stand-in for the product's design system (outside this module): automation tags.
package no.callelor.design.system.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/** Tags the element for automation (a test tag). */
fun Modifier.automationTag(tag: String): Modifier = testTag(tag)

/** An empty marker element carrying the tag, for screens whose root the caller does not own. */
@Composable
fun AutomationTag(tag: String) {
    Spacer(Modifier.automationTag(tag))
}
