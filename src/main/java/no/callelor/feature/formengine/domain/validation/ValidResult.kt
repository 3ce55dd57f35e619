package no.callelor.feature.formengine.domain.validation

/**
 * A passed check; allValid counts only these.
 */
data object ValidResult : ValidationResult()
