// Stand-in for another module's hidden string holder (sharedresources): each key gives its own name.
package sharedresources

object SharedStrings

val SharedStrings.unit_name: String get() = "unit_name"
