// Stand-in for the R8 names of Compose UI graphics (androidx.compose.ui.graphics).
package androidx.compose.ui.h

import androidx.compose.ui.graphics.Shape

/** Shape */
typealias ay = Shape
