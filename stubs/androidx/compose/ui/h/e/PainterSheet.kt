// Stand-in for the R8 names of Compose UI painters (androidx.compose.ui.graphics.painter).
package androidx.compose.ui.h.e

/** Painter */
object b {
    /**
     * Painter.$stable: the stability bits the Compose compiler gives Painter (an abstract class with
     * mutable state, so "uncertain", 0b1000). The 1.7.3 jar has no such field to read.
     */
    @JvmField
    val b: Int = 0b1000
}
