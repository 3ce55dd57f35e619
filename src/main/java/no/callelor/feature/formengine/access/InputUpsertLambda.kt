/*
 * Keeps exactly one entry for the given field id in the shared list: each call copies the current
 * list, drops every entry with that id, appends the new value at the end and emits the new list.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.MutableStateFlow

internal class InputUpsertLambda(
    private val flow: MutableStateFlow<List<UserInput>>
) {
    private fun UserInput.matchesFieldId(fieldId: Int) = this.fieldId == fieldId
    suspend operator fun invoke(fieldId: Int, value: Any?) {
        val newList = flow.value.toMutableList()
        // replace existing if present
        newList.removeAll { it.matchesFieldId(fieldId) }
        newList.add(UserInput(fieldId, value))
        flow.emit(newList)
    }
}
