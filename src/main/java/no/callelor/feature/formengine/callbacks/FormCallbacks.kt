/*
 * Declares the lifecycle, save, clear and current-state hooks that a form implementation supplies.
 */
package no.callelor.feature.formengine.callbacks

import state.EditState

interface FormCallbacks {
    fun onStart()
    fun onStop()
    fun onSave()
    fun onClear()
    fun currentState(): EditState
    fun onDestroy()
}
