package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.Episode

/**
 * Orders episodes by ascending index; equal indexes compare as equal.
 */
class EpisodeIndexComparator : Comparator<Episode> {
    override fun compare(a: Episode, b: Episode): Int = a.index.compareTo(b.index)
}
