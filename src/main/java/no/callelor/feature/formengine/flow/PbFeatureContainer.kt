/*
 * Holds everything the form needs for one feature: its field definitions, values, geometry,
 * attachment, section layout, edit settings and map images. The many read-only properties are
 * aliases that re-read the constructor fields, so they can never disagree with them. To change
 * values, use the copy overload, which keeps every other field, the filter included.
 */
package no.callelor.feature.formengine.flow

import no.callelor.common.AttributeList
import no.callelor.common.CommonListHelpers
import no.callelor.common.EditConfig
import no.callelor.common.Measure
import no.callelor.common.FormField
import no.callelor.common.FormMeta
import no.callelor.common.PbCollections

data class PbFeatureContainer(
    val globalId: String?,
    val collectionName: String,
    val pbFields: AttributeList,
    val pbValues: CommonListHelpers,
    val pbGeometry: FormMeta?,
    val pbAttachment: Measure?,
    val pbCollections: PbCollections?,
    val featureExist: Boolean,
    val collectionAlias: String,
    val editConfig: EditConfig,
    val mapSectionAttachments: List<MapImage>,
    val featureFilter: (FormField, String) -> Boolean = { _, _ -> false }
) {
    // Each alias below is a getter rather than a stored copy, so after any copy the aliases
    // reflect the new fields.
    val schema: AttributeList get() = pbFields
    val attributes: AttributeList get() = pbFields
    val fieldSet: AttributeList get() = pbFields
    val values: CommonListHelpers get() = pbValues
    val listHelpers: CommonListHelpers get() = pbValues
    val sectionAttachments: List<MapImage> get() = mapSectionAttachments
    val featureId: String? get() = globalId
    val layerId: String get() = collectionName
    val collectionId: String get() = collectionName
    val layerName: String get() = collectionAlias
    val sectionLayout: PbCollections? get() = pbCollections

    // A lone CommonListHelpers argument resolves here, because the generated copy takes globalId
    // first. This overload swaps only pbValues and carries featureFilter and all other fields
    // over.
    fun copy(values: CommonListHelpers): PbFeatureContainer = copy(pbValues = values)

    // The filter lambda is left out of the string form
    override fun toString(): String =
        "PbFeatureContainer(globalId=$globalId, collectionName=$collectionName, pbFields=$pbFields, " +
            "pbValues=$pbValues, pbGeometry=$pbGeometry, pbAttachment=$pbAttachment, " +
            "pbCollections=$pbCollections, featureExist=$featureExist, collectionAlias=$collectionAlias, " +
            "editConfig=$editConfig, mapSectionAttachments=$mapSectionAttachments)"
}
