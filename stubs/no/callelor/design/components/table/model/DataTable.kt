// Stand-in for the product's design-system table model (outside this module): a table of text cells.
package no.callelor.design.components.table.model

enum class TextStyle { NORMAL, BOLD }

data class CellText(val text: String, val style: TextStyle = TextStyle.NORMAL)

data class TableCell(val content: CellText)

data class TableRow(val id: String, val cells: List<TableCell>)

/** A table with a header row and body rows; at least [minRows] body rows are drawn when set. */
data class DataTable(
    val title: String,
    val header: TableRow,
    val rows: List<TableRow>,
    val minRows: Int? = null,
) {
    companion object {
        /** Compose stability flag that compiled callers pass on. */
        val stable: Int = 0
    }
}
