/*
 * Runs the repository's whole flow for TestEngine and checks that each handled intent yields a new
 * FormUiModel with the field logic applied again. A launched job collects results into a
 * StateFlow. The local form helper waits up to ten seconds for the first success that matches a
 * predicate, so assertions do not race the new model. Setting heltall to 22 hides vis_!=_22.
 * Checking deaktiver_boolean disables two fields, and the hidden field stays hidden.
 */
package no.callelor.feature.formengine.access

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.model.BooleanChecked
import no.callelor.feature.formengine.model.FieldState
import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.IntegerChange
import no.callelor.feature.formengine.model.TestEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The field logic re-applied by the repository after each edit, as the mock form's pages 4 and 10 define it. */
class FieldLogicFlowTest {

    @Test
    fun `an edit re-applies the logic so a field hides and fields become disabled`(): Unit = runBlocking {
        val repository = TestHost().repository()
        val state = MutableStateFlow<FeatureResult<FormUiModel>?>(null)
        // runBlocking waits for its child jobs, so this collection is cancelled at the end of the
        // test.
        val job = launch { repository.process(TestEngine()).collect { state.value = it } }
        // StateFlow keeps only the latest value, so the helper waits on a condition rather than
        // counting emissions.
        suspend fun form(where: (FormUiModel) -> Boolean) = withTimeout(10_000) {
            (state.first { it is ModelSuccess && where(it.data) } as ModelSuccess).data
        }
        fun FormUiModel.input(key: String) = fieldItems.filterIsInstance<FormInput>().first { it.name == key }

        val loaded = form { true }
        assertTrue(loaded.input("vis_!=_22").visibleToUser)
        assertEquals(FieldState.Editable, loaded.input("deaktivert_tekst").state)

        // The intent uses the id from the loaded model; ids stay the same across the new models.
        repository.handleIntent(IntegerChange(loaded.input("heltall").id, "22"))
        // The returned model is not needed; the call only waits until the field is hidden.
        form { !it.input("vis_!=_22").visibleToUser }

        // 1L is the checked value passed for the boolean.
        repository.handleIntent(BooleanChecked(loaded.input("deaktiver_boolean").id, 1L))
        val disabled = form { it.input("deaktivert_tekst").state == FieldState.Disabled }
        assertEquals(FieldState.Disabled, disabled.input("deaktivert_heltall").state)
        assertFalse(disabled.input("vis_!=_22").visibleToUser)
        job.cancel()
    }
}
