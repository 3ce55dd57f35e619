/*
 * Form item wrapping a DataTable; its key uses id only, so id 3 gives table_field_3, and isVisible
 * and isVisibleToUser both return visibleToUser.
 */
package no.callelor.feature.formengine.model

import no.callelor.design.components.table.model.DataTable

data class TableField(
        val id: Int,
        val alias: String,
        val dataTable: DataTable,
        val visibleToUser: Boolean
) : FormItem(key = "table_field_$id") {
    val title get() = alias
    val table get() = dataTable
    val isVisible get() = visibleToUser
    val isVisibleToUser get() = visibleToUser
}
