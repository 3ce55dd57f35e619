// Stand-in for the R8 names of Compose UI (androidx.compose.ui): materialize and Alignment, handing on to Compose 1.7.3.
package androidx.compose.ui

import androidx.compose.runtime.Composer

/** Composer.materialize(modifier). */
object s_2 {
    fun a(composer: Composer, modifier: Modifier): Modifier = composer.materialize(modifier)
}

/** Alignment's constants. */
object f_2 {
    fun a(): Alignment = Alignment.TopStart
    fun d(): Alignment = Alignment.CenterStart
    fun e(): Alignment = Alignment.Center
    fun f(): Alignment = Alignment.CenterEnd
    fun h(): Alignment = Alignment.BottomCenter
    fun m(): Alignment.Horizontal = Alignment.Start
    fun n(): Alignment.Horizontal = Alignment.CenterHorizontally
}
