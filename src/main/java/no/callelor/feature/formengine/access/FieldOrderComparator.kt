package no.callelor.feature.formengine.access

import no.callelor.common.FormField

/**
 * Compares two fields by their display order. A field with a positive superOrder
 * is ranked by superOrder * 10 + 1, i.e. right after the regular field with the
 * same number; other fields are ranked by order * 10.
 */
class FieldOrderComparator : Comparator<FormField> {
    override fun compare(a: FormField, b: FormField): Int {
        // Example: superOrder 3 ranks 31, right after order 3 (30) and before order 4 (40).
        val aRank = if (a.superOrder > 0) a.superOrder * 10 + 1 else a.order * 10
        val bRank = if (b.superOrder > 0) b.superOrder * 10 + 1 else b.order * 10
        // Fields with equal rank compare as equal, so a stable sort keeps their input order.
        return aRank.compareTo(bRank)
    }
}
