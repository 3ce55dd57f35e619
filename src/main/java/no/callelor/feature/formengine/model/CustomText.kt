/*
 * Holds a piece of text as a FormItem keyed by its own string id.
 */
package no.callelor.feature.formengine.model

data class CustomText(
    val id: String,
    val value: String
) : FormItem(id) {
    /**
     * Alias that returns value unchanged.
     */
    val text get() = value
}
