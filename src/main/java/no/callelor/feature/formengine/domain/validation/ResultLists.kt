/*
 * Helpers over result lists: one checks that every result is valid, the other collects the reasons
 * of failed results.
 */
@file:JvmName("ResultLists")

package no.callelor.feature.formengine.domain.validation

fun allValid(results: List<ValidationResult>): Boolean {
    // An empty list counts as all valid.
    return results.all { it is ValidResult }
}

fun reasonsOf(results: List<ValidationResult>): List<String> {
    return results.filterIsInstance<InvalidResult>().map { it.reason }
}
