// Stand-in for the product's error texts (outside this module): the message an error carries for the user.
package no.callelor.errors

object ErrorMessages {
    /** The innermost non-blank message of the error and its causes, or null when none has one. */
    fun fromThrowable(throwable: Throwable): String? =
        generateSequence(throwable) { it.cause }.mapNotNull { it.message?.takeIf(String::isNotBlank) }.lastOrNull()
}
