// Stand-in for the product's common data model (outside this module): collections, their pages and text suggestions.
package no.callelor.common

data class PbCollections(val collections: List<FeatureLayer> = emptyList()) {
    val sections: List<FeatureLayer> get() = collections
}

data class FeatureLayer(val name: String, val pagingChoices: List<Choice> = emptyList()) {
    val sections: List<Choice> get() = pagingChoices
    val items: List<Choice> get() = pagingChoices
}

data class Choice(val index: Int, val name: String, val label: String) {
    val number: Int get() = index
    val title: String get() = name
    val description: String get() = label
    val id: Int get() = index
}

data class Suggestion(
    val stringValue: String,
    val label: String,
    val isSelected: Boolean = false,
    val isSolo: Boolean = false,
) {
    val code: String get() = stringValue
    val name: String get() = label
}
