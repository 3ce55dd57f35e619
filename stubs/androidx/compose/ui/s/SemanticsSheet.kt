// Stand-in for the R8 names of Compose UI semantics (androidx.compose.ui.semantics).
package androidx.compose.ui.s

import androidx.compose.ui.semantics.Role

/** Role */
typealias m = Role
