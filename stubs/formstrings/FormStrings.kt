// Stand-in for another module's hidden string holder (formstrings): each key gives its own name.
package formstrings

object FormStrings

val FormStrings.dateFieldText: String get() = "dateFieldText"
val FormStrings.decimalFieldText: String get() = "decimalFieldText"
val FormStrings.integerFieldText: String get() = "integerFieldText"
val FormStrings.mapFeatureAttributesLockedHint: String get() = "mapFeatureAttributesLockedHint"
val FormStrings.mapFeatureGeometryLockedHint: String get() = "mapFeatureGeometryLockedHint"
val FormStrings.mapFeatureInvalidMessage: String get() = "mapFeatureInvalidMessage"
val FormStrings.mapFeatureReadOnlyHint: String get() = "mapFeatureReadOnlyHint"
