// Stand-in for another module's hidden string holders (formresources): each key gives its own name.
package formresources

object Res {
    object string
}

val Res.string.deviation_sign_forwarder_title: String get() = "deviation_sign_forwarder_title"
val Res.string.deviation_sign_harvester_title: String get() = "deviation_sign_harvester_title"
val Res.string.deviation_sign_message: String get() = "deviation_sign_message"
val Res.string.forest_fire_message: String get() = "forest_fire_message"
val Res.string.forest_fire_title: String get() = "forest_fire_title"

class FormStrings private constructor() {
    companion object {
        val instance = FormStrings()
    }
}

object FormStringGetters {
    fun harvesterTitle(strings: FormStrings): String = "harvesterTitle"
    fun forwarderTitle(strings: FormStrings): String = "forwarderTitle"
    fun genericErrorMessage(strings: FormStrings): String = "genericErrorMessage"
}

object SignatureStringGetters {
    fun signatureTitle(strings: FormStrings): String = "signatureTitle"
}
