/*
 * Implements every form hook as doing nothing and reports EditState.DEFAULT whenever the current
 * state is asked for.
 */
package no.callelor.feature.formengine.callbacks

import state.EditState

class NoOpFormCallbacks : FormCallbacks {
    override fun onStart() = Unit
    override fun onStop() = Unit
    override fun onSave() = Unit
    override fun onClear() = Unit
    override fun currentState(): EditState = EditState.DEFAULT
    override fun onDestroy() = Unit
}
