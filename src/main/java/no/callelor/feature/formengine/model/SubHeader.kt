/*
 * Header form item whose key joins id, title and description with '*': "a", "T", "D" give
 * sub_header_a*T*D.
 */
package no.callelor.feature.formengine.model

data class SubHeader(
        val id: String,
        val title: String,
        val description: String
) : FormItem(
        key = "sub_header_$id*$title*$description",
) {
    val headerTitle get() = title
    val headerSubTitle get() = description
}
