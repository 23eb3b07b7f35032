/*
 * Unpacks a home playlist pair (movie flag, id) and preloads that playlist.
 */
package com.calvera.vn.mapVoice.movie

fun PlayVM.applyHomePlaylist(playlist: Pair<Boolean, String>) {
    val (isMovie, id) = playlist
    preloadPlaylist(isMovie, id)
}
