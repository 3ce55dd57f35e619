/*
 * Read-only form item; its key comes from id alone, so id 7 gives read_only_7, and two items with
 * the same id share a key.
 */
package no.callelor.feature.formengine.model

data class ReadOnly(
        val id: Int,
        val alias: String,
        val currentValue: String,
        val visibleToUser: Boolean,
) : FormItem(
        key = "read_only_$id",
) {
    val isVisibleToUser get() = visibleToUser
    val label get() = alias
}
