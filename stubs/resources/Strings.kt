// Stand-in for other modules' hidden string holders read through this module's resources package
// (Strings, FormStrings; also reached as Res.Strings): each key gives its own name.
package resources

object Strings

val Strings.cameraImageButtonLabel: String get() = "cameraImageButtonLabel"
val Strings.cameraImageSectionTitle: String get() = "cameraImageSectionTitle"
val Strings.mapSectionButtonLabel: String get() = "mapSectionButtonLabel"
val Strings.mapSectionTitle: String get() = "mapSectionTitle"
val Strings.primaryLabel: String get() = "primaryLabel"
val Strings.secondaryLabel: String get() = "secondaryLabel"
val Strings.invalidNumberMessage: String get() = "invalidNumberMessage"
val Strings.headlineKey: String get() = "headlineKey"
val Strings.titleKey: String get() = "titleKey"
val Strings.fallbackHeadlineKey: String get() = "fallbackHeadlineKey"
val Strings.placeholderKey: String get() = "placeholderKey"
val Strings.signKey: String get() = "signKey"
val Strings.statusKey: String get() = "statusKey"

object FormStrings

val FormStrings.tr_yes: String get() = "tr_yes"
val FormStrings.tr_no: String get() = "tr_no"
val FormStrings.tr_i_dont_know: String get() = "tr_i_dont_know"
