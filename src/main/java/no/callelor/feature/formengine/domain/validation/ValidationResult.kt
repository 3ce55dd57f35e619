/*
 * Sealed base for validation outcomes, so every subclass must be declared in this package and
 * module.
 */
package no.callelor.feature.formengine.domain.validation

sealed class ValidationResult
