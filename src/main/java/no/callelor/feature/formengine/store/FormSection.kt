package no.callelor.feature.formengine.store

import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.SubHeader

/**
 * A group of items that share one optional sub-header; header is null only for items that come
 * before the first SubHeader. key is unique within one grouping result.
 */
data class FormSection(
    val header: SubHeader?,
    val items: List<FormItem>,
    val key: String
)
