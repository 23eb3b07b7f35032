/*
 * Orders QualityItems tallest first; a missing height counts as -1, so it sorts after every
 * non-negative height.
 */
package com.calvera.vn.mapVoice.movie

import kotlin.comparisons.compareValues

class HeightDescendingComparator : Comparator<QualityItem> {
    override fun compare(o1: QualityItem, o2: QualityItem) : Int {
        return compareValues(o2.height ?: -1, o1.height ?: -1)
    }
}
