// Stand-in for the product's design system (outside this module): window width breakpoints.
package no.callelor.design.core.ui.layout

import androidx.compose.ui.unit.dp

object Breakpoints {
    val Medium = 600.dp
}
