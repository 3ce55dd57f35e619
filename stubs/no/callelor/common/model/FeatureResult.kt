// Stand-in for the product's common result model (outside this module): loading, success, failure or unavailable.
package no.callelor.common.model

sealed interface FeatureResult<out T> {
    val dataOrNull: T? get() = (this as? ModelSuccess<T>)?.data
}

class ModelSuccess<out T>(val data: T) : FeatureResult<T> {
    val value: T get() = data
}

/** The companion object is the plain loading value, e.g. `emit(Loading)`. */
open class Loading(val message: String? = null) : FeatureResult<Nothing> {
    companion object : Loading()
}

class FailureResult(val message: String? = null, val error: Throwable? = null) : FeatureResult<Nothing> {
    constructor(error: Throwable) : this(error.message, error)
}

class LoadUnavailable(val message: String? = null) : FeatureResult<Nothing>

typealias Outcome<T> = FeatureResult<T>
typealias Resource<T> = FeatureResult<T>
typealias LoadState<T> = FeatureResult<T>
typealias OutcomeSuccess<T> = ModelSuccess<T>
typealias ResourceSuccess<T> = ModelSuccess<T>
typealias Loaded<T> = ModelSuccess<T>
typealias LoadingResult = Loading
typealias InitialResource = Loading
typealias OutcomeFailure = FailureResult
typealias LoadFailed = FailureResult
