// Stand-in for the R8 names of Compose UI text fonts (androidx.compose.ui.text.font), handing on to Compose 1.7.3.
package androidx.compose.ui.w.a

import androidx.compose.ui.text.font.FontWeight

/** FontWeight's constants, in declaration order (W100 = a … W900 = i). */
object M {
    fun f(): FontWeight = FontWeight.W600
    fun h(): FontWeight = FontWeight.W800
}
