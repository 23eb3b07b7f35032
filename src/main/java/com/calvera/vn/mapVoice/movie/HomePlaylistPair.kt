/*
 * Builds the (isMovie, id) pair that applyHomePlaylist later unpacks.
 */
package com.calvera.vn.mapVoice.movie

fun homePlaylistPair(isMovie: Boolean, id: String): Pair<Boolean, String> =
    Pair(isMovie, id)
