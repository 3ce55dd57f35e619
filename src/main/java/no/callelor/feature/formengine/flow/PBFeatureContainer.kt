package no.callelor.feature.formengine.flow

import no.callelor.common.AttributeList
import no.callelor.common.CommonListHelpers
import no.callelor.common.EditConfig
import no.callelor.common.FeatureLayer
import no.callelor.common.FormField
import no.callelor.common.FormMeta
import no.callelor.common.PbCollections

/**
 * Holds one feature's form data. Equality and hashing include featureFilter, so two containers
 * built with different lambda instances are not equal even when all other fields match. By default
 * the filter rejects every field/value pair.
 */
data class PBFeatureContainer(
    val globalId: String?,
    val collectionName: String,
    val pbFields: AttributeList,
    val pbValues: CommonListHelpers,
    val pbGeometry: FormMeta?,
    val pbAttachment: FeatureLayer?,
    val pbCollections: PbCollections?,
    val featureExist: Boolean,
    val collectionAlias: String,
    val editConfig: EditConfig,
    val mapSectionAttachments: List<MapImage>,
    val featureFilter: (FormField, String) -> Boolean = { _, _ -> false }
) {
    // The filter lambda is left out of the string form
    override fun toString(): String =
        "PBFeatureContainer(globalId=$globalId, collectionName=$collectionName, pbFields=$pbFields, " +
            "pbValues=$pbValues, pbGeometry=$pbGeometry, pbAttachment=$pbAttachment, " +
            "pbCollections=$pbCollections, featureExist=$featureExist, collectionAlias=$collectionAlias, " +
            "editConfig=$editConfig, mapSectionAttachments=$mapSectionAttachments)"
}
