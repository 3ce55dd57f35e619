package no.callelor.feature.formengine.model

/**
 * Engine with no image attachment, map image or signature. The id is private.
 */
data class TestEngine(
    private val id: String = "test_engine",
) : FormEngineTypes(
    hasImageAttachment = false,
    mapImageAttachment = false,
    applySignature = false,
)

/**
 * The test engine's save kind carries nothing.
 */
data object TestEngineSave : SaveType()
