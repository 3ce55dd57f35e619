package no.callelor.feature.formengine.model

import no.callelor.data.attributes.table.model.DataTable

data class TableField(
        val id: Int,
        val alias: String,
        val dataTable: DataTable,
        val visibleToUser: Boolean
) : FormItem(key = "table_field_$id")
