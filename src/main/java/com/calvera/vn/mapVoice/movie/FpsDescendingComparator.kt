/*
 * Wraps another QualityItem comparator and breaks its ties by frame rate, highest first, counting
 * a missing fps as 0.
 */
package com.calvera.vn.mapVoice.movie

import kotlin.comparisons.compareValues

class FpsDescendingComparator(
    private val comparator: Comparator<QualityItem>
) : Comparator<QualityItem> {
    override fun compare(o1: QualityItem, o2: QualityItem)
            = comparator.compare(o1, o2).let {
                if (it != 0) it else compareValues(o2.fps ?: 0, o1.fps ?: 0)
            }
}
