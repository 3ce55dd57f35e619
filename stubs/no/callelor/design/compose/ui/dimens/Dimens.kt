// Stand-in for the product's design system (outside this module): dimensions, as compiled callers read them (Dp as Float).
package no.callelor.design.compose.ui.dimens

object Dimens {
    val listCornerRadius: Float = 8f
    val dividerThickness: Float = 1f
}
