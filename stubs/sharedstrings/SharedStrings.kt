// Stand-in for another module's hidden string holder (sharedstrings): each key gives its own name.
package sharedstrings

object SharedStrings

val SharedStrings.emptyChoiceText: String get() = "emptyChoiceText"
val SharedStrings.justSaveLabel: String get() = "justSaveLabel"
