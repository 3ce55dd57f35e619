// Stand-in for the product's design system (outside this module): a border drawn on one edge.
package no.callelor.design.core.ui.border

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

data class EdgeBorder(val width: Dp, val color: Color)

/** Draws [border] as a full-height bar along the start edge. */
fun Modifier.edgeBorder(border: EdgeBorder): Modifier = drawBehind {
    val w = border.width.toPx()
    val x = if (layoutDirection == LayoutDirection.Ltr) 0f else size.width - w
    drawRect(border.color, Offset(x, 0f), Size(w, size.height))
}
