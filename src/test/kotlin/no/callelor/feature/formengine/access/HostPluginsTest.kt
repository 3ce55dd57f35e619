/*
 * Checks what the host's default plug-ins do and that a FeatureFlowProvider passed in is the one
 * the repository asks. The first test renders FormContent for a deviation and waits for the
 * failure text on screen, then sends a forest fire through a fresh repository. The second test
 * uses a provider that records the ids it is asked for. It returns the mock, or a copy in which
 * one field's id appears twice, and the test captures System.err to find the duplicate line.
 */
package no.callelor.feature.formengine.access

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.AttributeList
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.feature.formengine.store.FormContent
import no.callelor.feature.formengine.store.FormEngineStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import no.callelor.feature.formengine.store.awaitUntil
import org.junit.Rule
import org.junit.Test

/** The host's plug-in points: what the defaults do, and that a handed-in plug-in is the one asked. */
class HostPluginsTest {

    @get:Rule
    val rule = createComposeRule()

    private val mock = MockFormFactory.createMockForm()

    /** A repository as a host joins it, leaving SessionSource, QueryGateway and FlagProvider at their defaults. */
    private fun repository(viewModelMapper: FeatureFlowProvider = UnsupportedFeatureFlowProvider()): FormEngineRepository =
        TestHost(listOf(mock), featureFlow = viewModelMapper).repository()

    /**
     * Skips Loading and returns the first real result, or times out after ten seconds.
     */
    private fun FormEngineRepository.firstResult(type: FormEngineTypes): FeatureResult<FormUiModel> =
        runBlocking { withTimeout(10_000) { process(type).first { it !is Loading } } }

    @Test
    fun `the default session source refuses a deviation on screen and the default gateway refuses a forest fire`() {
        val deviation = FormEngineTypes.Deviation(
            orderId = "test", orgNum = "123456789", signatureId = "AB", isHarvester = true,
            hasMapImageAttachment = false, signEnabledText = "Signer", signDisabledText = "Fyll ut",
        )
        // The store gets its own scope, cancelled once the text appears.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // onPictureAction does nothing here; only the rendered failure matters.
        val store = object : FormEngineStore(repository(), deviation, scope) {
            override suspend fun onPictureAction(action: PictureAction) = Unit
        }
        rule.setContent { FormContent(store) }
        // Waits until the failure text appears in the composition.
        rule.awaitUntil() {
            rule.onAllNodesWithText("IllegalStateException: Not supported").fetchSemanticsNodes().isNotEmpty()
        }
        scope.cancel()

        // A fresh repository, so the forest fire is not affected by the deviation's store.
        val forestFire = repository().firstResult(FormEngineTypes.ForestFire(orderId = "test", orgNum = "123456789", completeText = "Fullfør"))
        assertEquals("Not supported", ((forestFire as FailureResult).error as IllegalStateException).message)
    }

    @Test
    fun `a handed-in provider is asked for the view model's form, and duplicate ids are reported`() {
        val asked = mutableListOf<String>()
        // A field copied with a new key but the same id, so two fields share one id.
        val duplicated = mock.copy(pbFields = AttributeList(mock.pbFields.fields + mock.pbFields.fields.first { it.key == "tekst" }.copy(key = "tekst2")))
        val repository = repository(object : FeatureFlowProvider {
            override fun featureFlow(featureId: String) = flow {
                asked += featureId
                emit(ModelSuccess(if (featureId == "dup") duplicated else mock))
            }
        })

        val form = repository.firstResult(FormEngineTypes.FromViewModel("vm-1"))
        assertTrue((form as ModelSuccess).data.fieldItems.isNotEmpty())

        val log = ByteArrayOutputStream()
        val stderr = System.err
        System.setErr(PrintStream(log, true))
        // System.err is restored in finally, even when firstResult throws.
        val failure = try {
            repository.firstResult(FormEngineTypes.FromViewModel("dup"))
        } finally {
            System.setErr(stderr)
        }
        // The provider was asked for both ids, in the order requested.
        assertEquals(listOf("vm-1", "dup"), asked)
        assertEquals("Duplicate id error", (failure as FailureResult).message)
        val id = mock.pbFields.fields.first { it.key == "tekst" }.id
        // The log line names the id that appears twice.
        assertTrue(log.toString(), log.toString().contains("D/DUPLICATE: Duplicate ID: $id"))
    }
}
