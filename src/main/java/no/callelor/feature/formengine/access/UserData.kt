package no.callelor.feature.formengine.access

/**
 * Pairs a session result with the inputs entered so far, one entry per field after upserts.
 */
data class UserData(
    val userSessionResult: FormState,
    val userInput: List<UserInput>
)
