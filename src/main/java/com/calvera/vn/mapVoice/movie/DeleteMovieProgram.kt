/*
 * Removes a movie's launcher program, reporting success as a Boolean instead of throwing.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context

import com.calvera.vn.mapVoice.ChannelHelper

suspend fun ChannelHelper.deleteMovieProgram(context: Context, movieId: Long, search: MovieSearch?): Boolean {
    // Without a search result there is no title to match, so nothing is deleted.
    if (search == null) return false
    return try {
        deleteChannelProgram(
            context = context,
            channelId = movieId,
            title = search.title
        )
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
