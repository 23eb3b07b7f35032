/*
 * Orders episodes by ascending index, for sorting episode lists.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode

class EpisodeIndexComparator : Comparator<Episode> {
    override fun compare(o1: Episode, o2: Episode): Int = compareValues(o1.index, o2.index)
}
