/*
 * Orders episodes by ascending index, delegating the comparison to compareValues on each Episode's
 * index.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode

import java.util.Comparator

import kotlin.comparisons.compareValues

private class HoLiTVLoadEpisodeComparator<T> : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = compareValues(a.index, b.index)
}
