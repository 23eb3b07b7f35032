/*
 * Callback interface that reports a picked episode together with its new index.
 */
package com.calvera.vn.mapVoice.movie

interface EpisodePickListener {
    fun onEpisodePicked(newIndex: Int, episode: Episode)
}
