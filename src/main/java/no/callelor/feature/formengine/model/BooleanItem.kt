/*
 * A named on/off option whose label and value just mirror name and pbValue.
 */
package no.callelor.feature.formengine.model

data class BooleanItem(
    val name: String,
    val selected: Boolean,
    val pbValue: Long?,
) {
    val label get() = name
    val value get() = pbValue
}
