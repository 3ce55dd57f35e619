// Stand-in for the R8 names of Compose UI text input options (androidx.compose.ui.text.input).
package androidx.compose.ui.w.b

import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

/** KeyboardType's constants. */
object v {
    /** KeyboardType.Text (the free-text keyboard; the caller is a free-text field). */
    fun c(): KeyboardType = KeyboardType.Text
}

/** KeyboardCapitalization's constants. */
object t {
    /** KeyboardCapitalization.Sentences */
    fun d(): KeyboardCapitalization = KeyboardCapitalization.Sentences
}
