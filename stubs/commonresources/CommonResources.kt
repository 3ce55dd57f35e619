// Stand-in for another module's hidden string holders (commonresources): each key gives its own name.
package commonresources

object Res {
    object string
}

val Res.string.cancel: String get() = "cancel"
val Res.string.confirm: String get() = "confirm"
val Res.string.sign: String get() = "sign"

class CommonStrings private constructor() {
    companion object {
        val instance = CommonStrings()
    }
}

object CommonStringGetters {
    fun localizedLabel(strings: CommonStrings): String = "localizedLabel"
    fun defaultTitle(strings: CommonStrings): String = "defaultTitle"
    fun displayNameSuffix(strings: CommonStrings): String = "displayNameSuffix"
    fun noteText(strings: CommonStrings): String = "noteText"
    fun validationFailedMessage(strings: CommonStrings): String = "validationFailedMessage"
}
