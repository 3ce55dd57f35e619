// Stand-in for the product's design system (outside this module): screen tracking and tags, called in compiled form.
package no.callelor.design.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import java.util.logging.Logger

private val log = Logger.getLogger("TrackScreen")

/** TrackScreen(name) in compiled form: logs the screen once each time it enters the composition. */
fun TrackScreen(name: String, composer: Composer, changed: Int) {
    composer.call { LaunchedEffect(name) { log.info("screen shown: $name") } }
}

/** Modifier.screenTagged(tag) in compiled form: tags the screen's root for automation (a test tag). */
fun screenTagged(modifier: Modifier, tag: String, composer: Composer, changed: Int): Modifier = modifier.testTag(tag)

@Suppress("UNCHECKED_CAST")
private fun Composer.call(content: @Composable () -> Unit) = (content as (Composer, Int) -> Unit)(this, 0)
