// Stand-in for the R8 names of Compose UI (androidx.compose.ui): materialize, handing on to Compose 1.7.3.
package androidx.compose.ui

import androidx.compose.runtime.Composer

/** Composer.materialize(modifier). */
object s_2 {
    fun a(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)
}
