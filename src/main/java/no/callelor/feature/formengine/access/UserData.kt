package no.callelor.feature.formengine.access

/**
 * Whether the session waits for the user's input or is busy (loading, saving, signing).
 */
enum class UserSessionState { WaitingForUserInput, Loading }

// Other names of the session types, as the repository and the form mapper use them.
typealias ProcessingState = UserSessionState
typealias UserSessionResult = UserData
typealias FormEngineState = UserData

/**
 * Pairs a session result with the inputs entered so far, one entry per field after upserts.
 */
data class UserData(
    val state: UserSessionState,
    val userInputs: List<UserInput>
)
