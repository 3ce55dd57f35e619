// Stand-in for the product's error utilities (outside this module): texts made from a Throwable.
package no.callelor.util

import no.callelor.errors.ErrorMessages

fun Throwable.toExceptionMessage(): String? = ErrorMessages.fromThrowable(this)

/** The error's class name and its message, e.g. "IllegalStateException: No feature"; empty for null. */
fun Throwable?.toErrorCodeString(): String =
    if (this == null) "" else listOfNotNull(this::class.simpleName, toExceptionMessage()).joinToString(": ")
