/*
 * Base for text with an optional free part and a non-null read-only form; caption returns
 * readOnlyText.
 */
package no.callelor.feature.formengine.model

sealed class DisplayText(
        val freeText: String?,
        val readOnlyText : String ,
) {
    val caption get() = readOnlyText
}
