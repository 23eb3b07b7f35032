/*
 * Keeps up to 20 search keywords, newest first, as one JSON string in private SharedPreferences.
 * Each change reads the whole list through getHistory, edits it in memory and writes it back with
 * toJson. Stored JSON that fails to parse is read as an empty list.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import android.content.Context

import androidx.core.content.edit

object SearchHistoryManager {
    private const val PREF_NAME = "search_history"
    private const val KEY_HISTORY = "keywords"
    private const val MAX_SIZE = 20

    fun addKeyword(context: Context, keyword: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        val history = getHistory(context).toMutableList()
        val clean = keyword.trim()

        // Blank input returns before anything is written.
        if (clean.isEmpty()) return

        // Remove duplicate
        history.removeAll { it.equals(clean, ignoreCase = true) }

        // Only one entry is added per call, so dropping a single last element keeps the size at or
        // under MAX_SIZE. For example, 20 stored plus 1 new gives 21, and the oldest entry is
        // dropped.
        history.add(0, clean)

        if (history.size > MAX_SIZE) {
            history.removeAt(history.lastIndex)
        }

        prefs.edit { putString(KEY_HISTORY, history.toJson()) }
    }

    fun getHistory(context: Context): List<String> {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"
        return AppUtils.tryParseJson<List<String>>(json) ?: emptyList()
    }

    fun removeKeyword(context: Context, keyword: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val history = getHistory(context).toMutableList()
        // Unlike addKeyword, this match is case-sensitive. It removes only the first equal entry.
        history.remove(keyword)
        prefs.edit {putString(KEY_HISTORY, history.toJson()) }

    }

    fun clear(context: Context) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        prefs.edit { remove(KEY_HISTORY) }
    }
}
