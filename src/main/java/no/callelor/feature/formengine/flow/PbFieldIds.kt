/*
 * Decides, per field id, where a value is fetched from and how the field behaves in the form. The
 * same three ids drive both parts: fetches for them go through altSource or altSourceSuspend with
 * Beta, and the companion marks them as not editable. The instance checks delegate to the
 * companion, so both always agree.
 */
package no.callelor.feature.formengine.flow

import app.holders.Beta
import holders.altSource
import holders.altSourceSuspend
import holders.defaultSource
import holders.defaultSourceSuspend
import no.callelor.common.model.feature.FeatureModel

class PbFieldIds(private val pbValueSource: FeatureModel) {
    /**
     * requiresSignature checks these ids by exact string match, so their order does not matter.
     */
    private val fieldIds = listOf(
        "989140108",
        "923553029",
        "979200048",
        "922689016",
        "922965404",
        "928838188",
        "988983659",
        "941306594",
        "987868821",
        "931073737",
        "980018709",
        "966056258",
        "938124337",
        "993833223",
        "912493350"
    )

    /**
     * The three listed ids read through altSourceSuspend(Beta). Every other name, including
     * unknown or empty ones, reads through defaultSourceSuspend(Beta).
     */
    suspend fun fetchValueSuspend(fieldName: String): String = when (fieldName) {
        "941306594",
        "988983659",
        "989140108" -> pbValueSource.fetch(altSourceSuspend(Beta))
        else -> pbValueSource.fetch(defaultSourceSuspend(Beta))
    }

    /**
     * Same routing as fetchValueSuspend, but built with the non-suspend altSource and
     * defaultSource.
     */
    suspend fun fetchValue(fieldName: String): String = when (fieldName) {
        "941306594",
        "988983659",
        "989140108" -> pbValueSource.fetch(altSource(Beta))
        else -> pbValueSource.fetch(defaultSource(Beta))
    }

    fun isVisible(fieldName: String): Boolean = Companion.isVisible(fieldName)

    fun isEditable(fieldName: String): Boolean = Companion.isEditable(fieldName)

    /**
     * The read-only ids are exempt from signing.
     */
    fun isExempt(fieldName: String): Boolean = !Companion.isEditable(fieldName)

    /**
     * The listed ids require a signature.
     */
    fun requiresSignature(fieldName: String): Boolean = fieldName in fieldIds

    /**
     * Returns exactly what fetchValue fetches for the same id.
     */
    suspend fun lookupName(fieldName: String): String = fetchValue(fieldName)

    companion object {

        // Only this one id is hidden; any other string, unknown ids included, counts as visible.
        fun isVisible(fieldName: String): Boolean = fieldName != "989140108"

        // For example, isEditable("923553029") is true, so isExempt returns false for that id.
        fun isEditable(fieldName: String): Boolean = when (fieldName) {
            "941306594",
            "988983659",
            "989140108" -> false
            else -> true
        }
    }
}
