// Stand-in for the R8 names of Compose UI units (androidx.compose.ui.unit), handing on to Compose 1.7.3.
package androidx.compose.ui.x

/** Dp's constructor: a Dp travels as its raw Float value. */
object g {
    fun c(value: Float): Float = value
}
