package no.callelor.feature.formengine.model

/**
 * A string choice was clicked.
 *
 * @property fieldId
 * @property choiceValueClicked
 * @property isSolo
 * @property currentStringInput
 */
data class StringChoiceClicked(
    val fieldId: Int,
    val choiceValueClicked: String,
    val isSolo: Boolean,
    val currentStringInput: StringInput
) : FormIntent()
