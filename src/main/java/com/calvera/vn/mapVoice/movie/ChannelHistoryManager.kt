/*
 * Keeps a most-recent-first list of at most 20 channels as JSON in a private SharedPreferences
 * file and mirrors it in a StateFlow. The flow starts empty and changes only through addChannel
 * and clearChannel, while getChannel reads storage without touching it.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import androidx.core.content.edit
import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

object ChannelHistoryManager {

    private const val PREF_NAME = "watch_history"
    private const val KEY_HISTORY = "channel_history"
    private const val MAX_SIZE = 20

    private val _history = MutableStateFlow<List<Channel>>(emptyList())
    val history: StateFlow<List<Channel>> = _history.asStateFlow()

    /**
     * A null channel is ignored. The list is reread from storage, not from the flow.
     */
    suspend fun addChannel(context: Context, channel: Channel?) = withContext(Dispatchers.IO) {
        channel ?: return@withContext

        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val current = getChannel(context).toMutableList()

        // Matching by url moves a saved channel to the front instead of duplicating it.
        current.removeAll { it.url == channel.url }
        current.add(0, channel)

        // With 20 saved, a new url gives 21, and dropping the last restores 20.
        if (current.size > MAX_SIZE) current.removeAt(current.lastIndex)

        prefs.edit {
            putString(
                KEY_HISTORY,
                current.toJson()
            )
        }

        _history.value = current
    }

    suspend fun getChannel(context: Context): List<Channel> = withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_HISTORY, "[]") ?: "[]"

        // A missing key and unparseable JSON both yield an empty list.
        AppUtils.tryParseJson<List<Channel>>(json).orEmpty()
    }

    fun clearChannel(context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .edit {
                remove(KEY_HISTORY)
            }

        _history.value = emptyList()
    }
}
