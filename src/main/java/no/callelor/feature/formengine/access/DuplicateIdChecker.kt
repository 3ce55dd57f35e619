package no.callelor.feature.formengine.access

import no.callelor.common.Logger

private const val TAG = "DUPLICATE"

/**
 * Helper to identify and report duplicate IDs in a list of entities.
 */
fun <T> reportDuplicates(entities: List<T>, idSelector: (T) -> Any) {
    // Example: ids [a, b, a] give {a: [first, third]}; an empty list gives no output.
    val duplicates = entities.groupBy(idSelector).filterValues { it.size > 1 }
    if (duplicates.isNotEmpty()) {
        // Reports only; duplicates stay in the list.
        duplicates.forEach { (id, duplicateEntities) ->
            Logger.d(TAG, "Duplicate ID: $id")
            // Each entity is logged through its toString.
            duplicateEntities.forEach { entity ->
                Logger.d(TAG,  " - $entity")
            }
        }
    }
}
