// Stand-in for the product's shared feature settings (outside this module): formats dates for display.
package no.callelor.library.feature.common.store

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

class CommonStore(pattern: String = "dd.MM.yyyy", zone: ZoneId = ZoneId.systemDefault()) {
    private val formatter = DateTimeFormatter.ofPattern(pattern).withZone(zone)

    fun formatDate(millis: Long): String = formatter.format(Instant.ofEpochMilli(millis))
}
