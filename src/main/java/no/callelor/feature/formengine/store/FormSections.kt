package no.callelor.feature.formengine.store

import no.callelor.feature.formengine.model.FormInput
import no.callelor.feature.formengine.model.FormItem
import no.callelor.feature.formengine.model.ReadOnlyField
import no.callelor.feature.formengine.model.SubHeader
import no.callelor.feature.formengine.model.TableField

/**
 * Returns whether the item is shown to the user, as reported by
 * [FormInput], [TableField] and [ReadOnlyField]; other item types are always visible.
 */
private fun isItemVisible(item: FormItem): Boolean {
    if (item is FormInput) return item.visibleToUser
    if (item is TableField) return item.isVisibleToUser
    if (item is ReadOnlyField) return item.isVisibleToUser
    return true
}

/**
 * Returns the section's visible items.
 */
fun FormSection.getVisibleItems(): List<FormItem> {
    // Keeps the original order. An empty section, or one whose items are all hidden, gives an
    // empty list.
    val result = mutableListOf<FormItem>()
    for (item in items) {
        if (isItemVisible(item)) result.add(item)
    }
    return result
}

/**
 * Groups flat items list into sections.
 * - Splits on each SubHeader boundary; a SubHeader starts a new section.
 * - When no earlier section was emitted, the last section gets key="section_card_default".
 *
 * Pure function: same inputs produce same outputs, safe to call from composition.
 */
fun groupIntoSections(items: List<FormItem>): List<FormSection> {
    val sections = mutableListOf<FormSection>()
    var currentSubHeader: SubHeader? = null
    var currentItems = mutableListOf<FormItem>()
    // Counts the sections flushed at a SubHeader. Each flush takes the value before the increment
    // as its key.
    var index = 0

    for (item in items) {
        when (item) {
            is SubHeader -> {
                // Flush current section before starting a new one
                if (currentItems.isNotEmpty() || currentSubHeader != null) {
                    // Items before the first SubHeader form a section with a null header, and a
                    // header with no items still gets its own section. Leading items followed by
                    // header A give "section_card_0" and then "section_card_1".
                    sections.add(FormSection(currentSubHeader, currentItems, "section_card_${index++}"))
                }
                currentSubHeader = item
                // Needs a new list rather than clear(), because the flushed section keeps a
                // reference to the old one.
                currentItems = mutableListOf()
            }
            else -> {
                currentItems.add(item)
            }
        }
    }

    // Flush the last section
    if (currentItems.isNotEmpty() || currentSubHeader != null) {
        // Keys count up from zero, so index is zero here only when nothing was flushed earlier. A
        // list with headers A then B gives "section_card_0" for A and "section_card_1" for B.
        val key = if (index == 0) {
            "section_card_default"
        } else {
            "section_card_${index}"
        }
        sections.add(FormSection(currentSubHeader, currentItems, key))
    }

    // An empty input list returns an empty list.
    return sections
}
