package no.callelor.feature.formengine.store

import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.SubHeader

/**
 * A group of items that share one optional sub-header; subHeader is null only for items that come
 * before the first SubHeader. sectionKey is unique within one grouping result.
 */
data class FormSection(
    val subHeader: SubHeader?,
    val items: List<FormItem>,
    val sectionKey: String
) {
    val header get() = subHeader
    val key get() = sectionKey
}
