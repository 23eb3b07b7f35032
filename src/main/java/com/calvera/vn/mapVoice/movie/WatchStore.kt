/*
 * Contract for saving, loading and removing playback positions keyed by id.
 */
package com.calvera.vn.mapVoice.movie

interface WatchStore {
    fun saveProgress(id: String, positionMs: Long, durationMs: Long)
    fun loadProgress(id: String): Long?
    fun remove(id: String)
}
