/*
 * Drives the engine's camera and map-section attachments through TestHost's repository, its image
 * manager and a screen that keeps the latest form state. open starts two coroutines under a
 * separate Job. One answers image-manager requests, recording Show locations and writing "map"
 * into requested map files. The other copies repository.process(type) into the screen's StateFlow.
 * The test body waits for matching forms and sends intents through the repository or a store.
 * Cancelling the Job afterwards ends both loops. Checks made after open read what the host
 * recorded: completed results, errors, shown locations and stored files.
 */
package no.callelor.feature.formengine.image

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import no.callelor.common.Measure
import no.callelor.common.StoredAttachment
import no.callelor.common.model.FeatureResult
import no.callelor.common.model.ModelSuccess
import no.callelor.feature.formengine.TestHost
import no.callelor.feature.formengine.flow.MapImage
import no.callelor.feature.formengine.flow.MockFormFactory
import no.callelor.feature.formengine.model.AttachmentType
import no.callelor.feature.formengine.model.Attachments
import no.callelor.feature.formengine.model.CaptureImage
import no.callelor.feature.formengine.model.DeleteNewMapImage
import no.callelor.feature.formengine.model.DeletePersistedMapImage
import no.callelor.feature.formengine.model.DeviationSave
import no.callelor.feature.formengine.model.FormEngineTypes
import no.callelor.feature.formengine.model.FormUiModel
import no.callelor.feature.formengine.model.NavigateBack
import no.callelor.feature.formengine.model.PictureAction
import no.callelor.feature.formengine.model.Save
import no.callelor.feature.formengine.model.SignAsHarvester
import no.callelor.feature.formengine.model.TakeMapSectionImage
import no.callelor.feature.formengine.model.TakePicture
import no.callelor.feature.formengine.model.TestEngine
import no.callelor.feature.formengine.model.ViewNewPicture
import no.callelor.feature.formengine.model.ViewPersistedMapImage
import no.callelor.feature.formengine.store.FormEngineStore
import no.callelor.library.feature.common.config.FeatureSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The camera and map-section images as the example host joins them: its camera, map and viewer answer the engine. */
class AttachmentsTest {

    /** The host: a feature server whose mock feature takes pictures and has one saved picture and one map image. */
    private class Host(allowsAttachments: Boolean = true) : TestHost(
        listOf(MockFormFactory.createMockForm().copy(pbAttachment = Measure(
            allowsAttachments, listOf(StoredAttachment("saved.jpg", "https://server/saved.jpg", "saved.jpg")), "mock", "test",
        ))),
        mapImages = mapOf("test" to listOf(MapImage("stored.png", "https://server/stored.png", "stored.png"))),
        signs = "signed",
    ) {
        /**
         * Locations the viewer was asked to show, in request order.
         */
        val shown = mutableListOf<String>()
        /**
         * One repository per host, shared by the devices, the collector and the tests' intents;
         * opening the same host twice reuses it.
         */
        val repository = repository()

        /** The host's map and viewer, as the example runs them. */
        fun CoroutineScope.devices() = launch {
            // This collect does not end by itself; only cancelling the Job in open stops it.
            imageManager.requests.collect { request ->
                when (request) {
                    is ImageRequest.Show -> shown += request.location
                    is ImageRequest.CaptureMapSection -> {
                        // The content is written before the engine is told, so the file it lists,
                        // views or uploads holds "map".
                        request.file.writeText("map")
                        imageManager.mapSectionTaken(request)
                    }
                }
            }
        }
    }

    /**
     * The state stays null until the first emission, and form() skips null, Loading and failures.
     */
    private class Screen(val state: MutableStateFlow<FeatureResult<FormUiModel>?> = MutableStateFlow(null)) {
        /**
         * StateFlow keeps only the latest value, so intermediate forms can be skipped; callers
         * pass a predicate for the state they need. It fails after 10 s.
         */
        suspend fun form(where: (FormUiModel) -> Boolean = { true }): FormUiModel = withTimeout(10_000) {
            state.first { it is ModelSuccess && where(it.data) }.let { (it as ModelSuccess).data }
        }
    }

    /** Opens [type] with the host's devices running; [block] reads the form through the screen. */
    private fun <T> open(host: Host, type: FormEngineTypes, block: suspend Screen.(CoroutineScope) -> T): T = runBlocking {
        // This parentless Job replaces runBlocking's job in the scope, so the launched loops are
        // not children runBlocking waits for. They still run on its event loop.
        val job = Job()
        val scope = CoroutineScope(coroutineContext + job)
        val screen = Screen()
        // devices is a member extension of Host, so it needs host as a receiver.
        with(host) { scope.devices() }
        scope.launch { host.repository.process(type).collect { screen.state.value = it } }
        try {
            // The screen is the receiver and the scope an argument, so a block can build a store
            // in the same scope.
            screen.block(scope)
        } finally {
            // In finally, so the loops stop even when an assertion in the block throws.
            job.cancel()
        }
    }

    /**
     * singleOrNull gives null both when no section of that type exists and when there are several.
     */
    private fun FormUiModel.section(type: AttachmentType) = fieldItems.filterIsInstance<Attachments>().singleOrNull { it.sectionType == type }

    /**
     * Null when the section is absent, which the tests compare against directly.
     */
    private fun FormUiModel.labels(type: AttachmentType) = section(type)?.items?.map { it.label }

    private val feature = FormEngineTypes.Feature(orderId = "test", globalId = "test", collectionName = "mock")

    /**
     * "123456789" and "test" come back in the map button's intent and in new map image labels.
     */
    private fun deviation(mapImages: Boolean) = FormEngineTypes.Deviation(
        orderId = "test", orgNum = "123456789", signatureId = "AB", isHarvester = true,
        hasMapImageAttachment = mapImages, signEnabledText = "Signer", signDisabledText = "Fyll ut",
    )

    /**
     * FeatureSwitch is global, so it is switched off after every test to keep one test's setting
     * from reaching the next.
     */
    @After
    fun switchOff() {
        FeatureSwitch.enabled = false
    }

    @Test
    fun `a picture taken by the host's camera shows in the camera section, opens in the viewer and is uploaded on save`() {
        // With the switch on, the camera section gets a button; the third test shows it is null
        // when off.
        FeatureSwitch.enabled = true
        val host = Host()
        val camera = mutableListOf<CaptureImage>()
        open(host, feature) { scope ->
            // The store as the example subclasses it: its camera writes the picture where the engine asks.
            val store = object : FormEngineStore(host.repository, feature, scope) {
                override suspend fun onPictureAction(action: PictureAction) {
                    action as CaptureImage
                    camera += action
                    // The file is written before pictureTaken, and its "jpeg" content is checked
                    // after the upload.
                    File(action.filePath).writeText("jpeg")
                    host.imageManager.pictureTaken(action)
                }
            }
            val section = form().section(AttachmentType.CameraImage)!!
            assertEquals(TakePicture("mock", "test"), section.cameraImageButton!!.intent)
            store.dispatch(section.cameraImageButton!!.intent)

            // Two items: saved.jpg from the server, then the new picture labelled by its
            // tempFileName.
            val taken = form { it.section(AttachmentType.CameraImage)!!.items.size == 2 }.section(AttachmentType.CameraImage)!!
            assertEquals(listOf("saved.jpg", camera.single().tempFileName), taken.items.map { it.label })
            // The saved picture is shown by its server URL, the new one by its local path.
            taken.items.forEach { host.repository.handleIntent(it.intent) }
            // yield gives the devices loop, on the same event loop, turns to handle the Show
            // requests.
            withTimeout(10_000) { while (host.shown.size < 2) kotlinx.coroutines.yield() }
            assertEquals(listOf("https://server/saved.jpg", camera.single().filePath), host.shown)

            host.repository.handleIntent(form().saveAndValidateButton!!.intent)
        }
        // A plain feature save completes with true.
        assertEquals(listOf<Any?>(true), host.completed)
        // The upload copies the picture into the stored file for order "test" and collection
        // "mock", keeping the file name.
        assertEquals("jpeg", host.imageManager.storedFile("test", "mock", File(camera.single().filePath).name).readText())
        // Pending image attachments are cleared by the save.
        assertTrue(host.attachments.imageAttachments.isEmpty())
    }

    @Test
    fun `a picture taken and saved is listed by the reloaded form under its file name, and opens from where it is stored`() {
        val host = Host()
        val picture = File(host.dir, "12.12.26_10:00:00.jpg").apply { writeText("jpeg") }
        open(host, feature) {
            // The picture is handed to the image manager directly, with no camera or store.
            host.imageManager.pictureTaken(CaptureImage(picture.absolutePath, "12.12.26_10:00:00", "mock", "test"))
            // Waiting for two items makes sure the save includes the new picture.
            host.repository.handleIntent(form { it.labels(AttachmentType.CameraImage)!!.size == 2 }.saveAndValidateButton!!.intent)
            // After the save the reloaded form lists the picture by its file name.
            val saved = form { it.labels(AttachmentType.CameraImage) == listOf("saved.jpg", picture.name) }
            host.repository.handleIntent(saved.section(AttachmentType.CameraImage)!!.items[1].intent)
            withTimeout(10_000) { while (host.shown.isEmpty()) kotlinx.coroutines.yield() }
        }
        // The viewer gets the stored copy's path, not the path the picture was taken at.
        assertEquals(host.imageManager.storedFile("test", "mock", picture.name).absolutePath, host.shown.single())
    }

    /**
     * Four openings. A feature without the switch has a camera section with no button and no map
     * section. TestEngine has no camera section. A deviation without map images lists saved.jpg
     * and has no map section. A host that does not allow attachments, opened with map images, has
     * only the map section.
     */
    @Test
    fun `the camera section needs a kind with pictures and a feature that allows them, its button the host's switch`() {
        val host = Host()
        open(host, feature) {
            val section = form().section(AttachmentType.CameraImage)!!
            assertNull(section.cameraImageButton)
            assertNull(form().section(AttachmentType.MapSection))
        }
        open(host, TestEngine()) { assertNull(form().labels(AttachmentType.CameraImage)) }
        open(host, deviation(mapImages = false)) {
            assertEquals(listOf("saved.jpg"), form().labels(AttachmentType.CameraImage))
            assertNull(form().section(AttachmentType.MapSection))
        }
        open(Host(allowsAttachments = false), deviation(mapImages = true)) {
            assertNull(form().section(AttachmentType.CameraImage))
            assertEquals(listOf("stored.png"), form().labels(AttachmentType.MapSection))
        }
    }

    @Test
    fun `a deviation's map image is added through the host's map, removed, and a kept one is uploaded on signing`() {
        val host = Host()
        val type = deviation(mapImages = true)
        // open returns the block's value, here the kept image's label for the second opening.
        val kept = open(host, type) {
            val section = form().section(AttachmentType.MapSection)!!
            assertEquals(TakeMapSectionImage("123456789", "test"), section.cameraImageButton!!.intent)

            // The repository turns this intent into a CaptureMapSection request, which the devices
            // loop answers.
            host.repository.handleIntent(section.cameraImageButton!!.intent)
            val added = form { it.labels(AttachmentType.MapSection)!!.size == 2 }.section(AttachmentType.MapSection)!!.items[1]
            // The label starts with a prefix made from the org number and the order id.
            assertTrue(added.label.startsWith("map_section_123456789_test_"))
            assertEquals("map", File((added.intent as ViewNewPicture).filePath).readText())

            // Deleted by label before saving, so it is never uploaded, as checked below.
            host.repository.handleIntent(DeleteNewMapImage(added.label))
            form { it.labels(AttachmentType.MapSection) == listOf("stored.png") }

            host.repository.handleIntent(section.cameraImageButton!!.intent)
            val kept = form { it.labels(AttachmentType.MapSection)!!.size == 2 }.section(AttachmentType.MapSection)!!.items[1]
            val save = form().saveAndValidateButton!!.intent as Save
            // The save type is swapped for a harvester signature with field id 9001 and the
            // deviation's "AB".
            host.repository.handleIntent(save.copy(saveType = (save.saveType as DeviationSave).copy(signWithRole = SignAsHarvester(9001, "AB"))))
            // The host's signs value "signed" is what completes the page.
            assertEquals(listOf<Any?>("signed"), host.completed)
            assertEquals("map", host.imageManager.storedFile("test", "mock", kept.label).readText())
            assertFalse(host.imageManager.storedFile("test", "mock", added.label).exists())
            // Leaving before the block returns, so the next open starts a new page.
            host.repository.handleIntent(NavigateBack)
            kept.label
        }
        // Opened again after the page is left, the deviation lists the stored map image until it is deleted.
        open(host, type) {
            // The uploaded image now comes from storage and is listed after the server's
            // stored.png.
            assertEquals(listOf("stored.png", kept), form().labels(AttachmentType.MapSection))
            // Deleting the persisted image drops it from the list.
            host.repository.handleIntent(DeletePersistedMapImage("test", "mock", kept))
            form { it.labels(AttachmentType.MapSection) == listOf("stored.png") }
        }
    }

    @Test
    fun `viewing or deleting a stored map image that is missing shows the generic error`() {
        val host = Host()
        open(host, deviation(mapImages = true)) {
            form()
            // Neither file exists on the server. The two intents are expected to add two errors
            // and show nothing.
            host.repository.handleIntent(ViewPersistedMapImage("test", "mock", "gone.png"))
            host.repository.handleIntent(DeletePersistedMapImage("test", "mock", "gone.png"))
        }
        assertEquals(2, host.errors.size)
        assertTrue(host.shown.isEmpty())
    }
}
