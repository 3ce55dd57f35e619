/*
 * Runs FormsFeatureDataSource over an InMemoryFeatureRepository that holds one mock feature, plus
 * one map image filed under "test". Each test reads a result flow as a channel inside a ten-second
 * timeout, expecting Loading first and then ModelSuccess containers. Saving the "tekst" field
 * through the data source is what makes a collected flow emit a reloaded container. JUnit builds a
 * new instance per test, so each test gets its own server and observer counter.
 */
package no.callelor.feature.formengine.flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.CommonListHelpers
import no.callelor.common.FeatureToSave
import no.callelor.common.model.FailureResult
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.Loading
import no.callelor.common.model.ModelSuccess
import no.callelor.common.server.InMemoryFeatureRepository
import no.callelor.feature.formengine.FormValues
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Loading, reloading and saving a feature through the data source over the in-memory feature server. */
class FormsFeatureDataSourceTest {

    /**
     * The mock is the only feature on the server, so loading any other global id fails, as the
     * last test shows with "missing".
     */
    private val mock = MockFormFactory.createMockForm()
    /**
     * The key "test" matches the second argument the tests pass to loadFeatureFlow and
     * observeFeatureChanges, and "m1" is the id they expect in mapSectionAttachments.
     */
    private val server = InMemoryFeatureRepository(listOf(mock), mapOf("test" to listOf(MapImage("m1", "url", "m1.png"))))

    /** Counts the observers of the feature's version (by its global id), so a test saves only once the loaded flow listens for it. */
    private val versionObservers = MutableStateFlow(0)
    /**
     * Every FeatureRepository call is delegated to server except observeVersion.
     */
    private val dataSource = FormsFeatureDataSource(object : FeatureRepository by server {
        // onStart runs each time a collector starts, before upstream emits; versions of other ids
        // pass through uncounted.
        override fun observeVersion(globalId: String) =
            server.observeVersion(globalId).onStart { if (globalId == mock.globalId) versionObservers.value++ }
    })
    /**
     * first throws NoSuchElementException if the mock has no "tekst" field.
     */
    private val text = mock.pbFields.fields.first { it.key == "tekst" }

    /**
     * Each call starts again from the mock's original values and replaces only the text, so two
     * saves differ only in that field.
     */
    private suspend fun saveText(value: String) = dataSource.saveFeature(
        FeatureToSave(null, CommonListHelpers(mock.pbValues.values.toMutableList().also { FormValues.putTypedValue(it, text, value) }), mock.editConfig),
        "test",
    )

    /**
     * The cast fails the test if the next result is Loading or a FailureResult.
     */
    private suspend fun ReceiveChannel<FeatureResult<PbFeatureContainer>>.next(): PbFeatureContainer =
        (receive() as ModelSuccess).data

    /**
     * The receiver's own text property shadows the test's field, so the outer field needs the
     * qualified this.
     */
    private val PbFeatureContainer.text get() = FormValues.formatValue(this@FormsFeatureDataSourceTest.text, pbValues.values)

    /**
     * produceIn collects into a channel inside runBlocking. Cancelling the channel afterwards
     * stops that producer, which would otherwise keep runBlocking from returning. A missing
     * emission fails after 10 s.
     */
    private fun collect(flow: Flow<FeatureResult<PbFeatureContainer>>, block: suspend CoroutineScope.(ReceiveChannel<FeatureResult<PbFeatureContainer>>) -> Unit) =
        runBlocking {
            withTimeout(10_000) {
                val results = flow.produceIn(this)
                block(results)
                results.cancel()
            }
        }

    @Test
    fun `an inspection feature loads with its map images, is saved, and reloads with the saved value`() =
        collect(dataSource.loadFeatureFlow("org", "test", isHarvester = false, applyMapImages = true)) { results ->
            assertTrue(results.receive() is Loading)
            val loaded = results.next()
            assertEquals(listOf("m1"), loaded.mapSectionAttachments.map { it.id })
            // "<No value>" is what formatValue gives while the field is unset.
            assertEquals("<No value>", loaded.text)

            // Suspends until the loaded flow has started observing the mock's version.
            versionObservers.first { it > 0 }
            val saved = saveText("lagret")
            // saveFeature returns the saved values directly, before any reload arrives.
            assertEquals("lagret", FormValues.formatValue(text, saved.values.values))

            val reloaded = results.next()
            assertEquals("lagret", reloaded.text)
            assertEquals(listOf("m1"), reloaded.mapSectionAttachments.map { it.id })
        }

    @Test
    fun `an observed feature reloads when its version moves and when asked to`() =
        collect(dataSource.observeFeatureChanges("org", "test", "", "test", "mock")) { results ->
            assertTrue(results.receive() is Loading)
            assertEquals(listOf("m1"), results.next().mapSectionAttachments.map { it.id })

            saveText("endret")
            assertEquals("endret", results.next().text)

            // Forces a reload without a version change; it still shows "endret" because the server
            // kept the saved value.
            dataSource.emitNextCount()
            assertEquals("endret", results.next().text)
        }

    @Test
    fun `a missing feature ends in a failure and a collector may stop early`() = runBlocking {
        // toList can return because the flow completes after the failure.
        val failed = dataSource.loadFeatureFlow("org", "missing", false, false).toList()
        assertTrue(failed.first() is Loading)
        assertTrue((failed.single { it !is Loading } as FailureResult).error is NoSuchElementException)

        // first stops collecting at the first success, so the flow must tolerate being cancelled
        // early.
        val first = withTimeout(10_000) { dataSource.loadFeatureFlow("org", "test", false, false).first { it is ModelSuccess } }
        assertEquals("test", (first as ModelSuccess).data.globalId)
    }
}
