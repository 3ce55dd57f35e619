package no.callelor.feature.formengine.store

import androidx.compose.ui.test.junit4.ComposeTestRule

/** waitUntil with a wall-clock deadline: the rule's own (Compose 1.7.3 desktop) counts test-clock frames and can hang. */
fun ComposeTestRule.awaitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    // Long.MAX_VALUE leaves the timing to the wall-clock check below, whose throw ends the wait.
    waitUntil(Long.MAX_VALUE) {
        condition().also { if (!it && System.currentTimeMillis() > deadline) throw AssertionError("Condition not met within $timeoutMillis ms") }
    }
}
