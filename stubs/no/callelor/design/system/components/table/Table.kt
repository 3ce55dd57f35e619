// Stand-in for the product's design system (outside this module): a data table, called in compiled form.
package no.callelor.design.system.components.table

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.clickable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import no.callelor.design.components.table.model.DataTable
import no.callelor.design.components.table.model.TableRow
import no.callelor.design.components.table.model.TextStyle

typealias TableData = DataTable

/** Keeps each table's horizontal scroll position while the table itself leaves and re-enters a list. */
class TableState {
    private val scrollStates = HashMap<String, ScrollState>()

    internal fun scrollOf(table: TableData): ScrollState = scrollStates.getOrPut(table.title) { ScrollState(0) }
}

val LocalTableState: ProvidableCompositionLocal<TableState> = staticCompositionLocalOf { TableState() }

/** rememberTableState() in compiled form. */
fun rememberTableState(composer: Composer, changed: Int): TableState = composer.call { remember { TableState() } }

/**
 * Table(modifier = Modifier, data, title, onRowClick = null, showHeader, state = LocalTableState.current)
 * in compiled form: composer, changed and the $default mask follow the arguments.
 */
fun Table(
    modifier: Modifier?,
    data: TableData,
    title: String?,
    onRowClick: ((TableRow) -> Unit)?,
    showHeader: Boolean,
    state: TableState?,
    composer: Composer,
    changed: Int,
    default: Int,
) {
    val m = if (default and 1 != 0) Modifier else modifier ?: Modifier
    val click = if (default and 8 != 0) null else onRowClick
    composer.call {
        val tableState = if (default and 32 != 0) LocalTableState.current else state ?: LocalTableState.current
        Column(m) {
            if (title != null) {
                Text(title, Modifier.padding(bottom = 4.dp), style = MaterialTheme.typography.titleSmall)
            }
            Column(Modifier.horizontalScroll(tableState.scrollOf(data))) {
                if (showHeader) {
                    TableRowView(data.header, null)
                    HorizontalDivider()
                }
                data.rows.forEach { TableRowView(it, click) }
                // Empty rows make up the minimum row count.
                repeat((data.minRows ?: 0) - data.rows.size) {
                    TableRowView(TableRow("empty_$it", data.header.cells.map { cell -> cell.copy(cell.content.copy(text = "")) }), null)
                }
            }
        }
    }
}

@Composable
private fun TableRowView(row: TableRow, onClick: ((TableRow) -> Unit)?) {
    Row(if (onClick != null) Modifier.clickable { onClick(row) } else Modifier) {
        row.cells.forEach { cell ->
            Text(
                cell.content.text,
                Modifier.width(120.dp).padding(horizontal = 8.dp, vertical = 6.dp),
                fontWeight = if (cell.content.style == TextStyle.BOLD) FontWeight.Bold else null,
            )
        }
    }
}

@Suppress("UNCHECKED_CAST")
private fun <R> Composer.call(content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, 0)
