/*
 * Keeps a most-recent-first list of watched movies as one JSON string in private
 * SharedPreferences. addMovie reads the list through getMovies, moves or inserts the movie at the
 * front with its episode index, trims it and writes it back on the IO dispatcher. clearMovies
 * deletes the key.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WatchHistoryManager {
    private const val PREF_NAME = "watch_history"
    private const val KEY_HISTORY = "movie_history"
    private const val MAX_SIZE = 20

    suspend fun addMovie(context: Context, movie: MovieSearch?, episodeIndex: Int) {
        withContext(Dispatchers.IO) {
            if (movie == null) return@withContext

            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            val current = getMovies(context).toMutableList()

            // Remove existing movie with same URL
            current.removeAll { it.url == movie.url }

            // Add to front with episodeIndex
            current.add(0, movie.copy(index = episodeIndex))

            // Limit history size
            if (current.size > MAX_SIZE) {
                // Each call adds a single entry, so dropping the last one is enough. For example,
                // 20 stored plus a new URL gives 21, which is cut back to 20.
                current.removeAt(current.lastIndex)
            }

            // Save to SharedPreferences
            prefs.edit {
                putString(KEY_HISTORY, current.toJson())
            }
        }
    }

    fun getMovies(context: Context): List<MovieSearch> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A missing key reads as "[]", and a null parse result becomes an empty list.
        val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"
        return AppUtils.tryParseJson<List<MovieSearch>>(json) ?: emptyList()
    }

    fun clearMovies(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit { remove(KEY_HISTORY) }
    }
}
