// Stand-in for the R8 names of Compose UI text style values (androidx.compose.ui.text.style), handing on to Compose 1.7.3.
package androidx.compose.ui.w.f

import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

/** TextAlign; travels as its Int code (Left 1, Right 2, Center 3, Justify 4, Start 5, End 6). */
object r {
    /**
     * Other codes give Unspecified; real box-impl wraps any Int.
     */
    private val values = listOf(TextAlign.Left, TextAlign.Right, TextAlign.Center, TextAlign.Justify, TextAlign.Start, TextAlign.End)

    /** TextAlign.Center */
    fun d(): Int = 3

    /** box-impl */
    fun d(code: Int): TextAlign = values.getOrElse(code - 1) { TextAlign.Unspecified }
}

/** TextOverflow; travels as its Int code (Clip 1, Ellipsis 2, Visible 3). */
object H {
    private val values = listOf(TextOverflow.Clip, TextOverflow.Ellipsis, TextOverflow.Visible)

    /** TextOverflow.Ellipsis */
    fun b(): Int = 2

    fun of(code: Int): TextOverflow = values.getOrElse(code - 1) { TextOverflow.Clip }
}
