/*
 * Contract for a movie source: search for titles, then load episodes, details and stream links by
 * URL, plus an optional per-file OkHttp interceptor.
 */
package com.calvera.vn.mapVoice.movie

import okhttp3.Interceptor

interface MovieProvider {
    suspend fun search(query: String, reset: Boolean = false): List<MovieSearch>
    suspend fun load(url: String): List<Episode>
    suspend fun loadInfo(url: String): MovieFullInfo?
    suspend fun loadLink(url: String): List<StreamSource>
    fun getVideoInterceptor(file: StreamFile): Interceptor?
}
