/*
 * Stores playback positions per id in the private "watch" SharedPreferences under "pos:<id>" keys,
 * beside a newline-joined id list. Each save moves its id to the end of that list. Past 200 ids,
 * the oldest are dropped together with their positions.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.content.SharedPreferences

class PrefWatchStore(ctx: Context) : WatchStore {
    private val p: SharedPreferences = ctx.getSharedPreferences("watch", Context.MODE_PRIVATE)

    /** The ids in the order they were last saved, oldest first (a string set would lose that order). */
    private fun ids() = p.getString(KEY_IDS, null)?.split('\n')?.filter { it.isNotEmpty() }?.toMutableList()

    override fun saveProgress(id: String, positionMs: Long, durationMs: Long) {
        // Clamps to the range 0 to durationMs; coerceIn throws if durationMs is negative.
        val pos = positionMs.coerceIn(0, durationMs)
        val ids = ids() ?: mutableListOf()
        // Removing then re-adding moves an id that is already there to the end, the newest slot.
        ids.remove(id)
        ids.add(id)
        while (ids.size > MAX_EPISODES) {
            val drop = ids.removeAt(0)
            p.edit().remove("pos:$drop").apply()
        }
        p.edit()
            .putLong("pos:$id", pos)
            .putString(KEY_IDS, ids.joinToString("\n"))
            .apply()
    }

    override fun loadProgress(id: String): Long? {
        val v = p.getLong("pos:$id", -1L)
        // A saved position of 0 reads back as null, the same as an id that was never saved.
        return if (v > 0) v else null
    }

    override fun remove(id: String) {
        val ids = ids() ?: return
        // An id that is not in the list leaves the preferences untouched.
        if (!ids.remove(id)) return
        p.edit().remove("pos:$id").putString(KEY_IDS, ids.joinToString("\n")).apply()
    }

    companion object {
        private const val KEY_IDS = "episode_order"
        private const val MAX_EPISODES = 200
    }
}
