// Stand-in for the R8 names of Compose foundation interactions (androidx.compose.foundation.interaction).
package androidx.compose.b.c

import androidx.compose.foundation.interaction.MutableInteractionSource

/** MutableInteractionSource */
typealias t = MutableInteractionSource
