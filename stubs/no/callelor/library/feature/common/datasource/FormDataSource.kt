// Stand-in for the product's form data source (outside this module): whether the form's result is persisted.
package no.callelor.library.feature.common.datasource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class FormDataSource(persisted: Boolean = false) {
    private val state = MutableStateFlow(persisted)

    fun observe(): Flow<Boolean> = state

    fun update(persisted: Boolean) {
        state.value = persisted
    }
}
