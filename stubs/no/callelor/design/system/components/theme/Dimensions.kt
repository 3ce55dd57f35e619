// Stand-in for the product's design system (outside this module): layout dimensions, as compiled callers read them (Dp as Float).
package no.callelor.design.system.components.theme

object Dimensions {
    /** Widest a content element such as a button grows, in dp. */
    val maxContentWidth: Float = 600f
}
