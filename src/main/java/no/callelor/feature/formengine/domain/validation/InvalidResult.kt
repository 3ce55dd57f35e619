/*
 * A failed validation result that carries its reason and prints as False(reason=...).
 */
package no.callelor.feature.formengine.domain.validation

data class InvalidResult(
    val reason: String
) : ValidationResult() {
    override fun toString(): String = "False(reason=$reason)"
}
