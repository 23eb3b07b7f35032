package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.AppUtils
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.setRecommendList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

object KKFilm : MovieProvider {
    private val mainUrl = "https://phimapi.com"
    var mainUrlImage = "https://phimimg.com"

    private fun getImageUrl(url: String): String {
        return if (!url.contains("http")) "$mainUrlImage/${url.trimStart('/')}" else url
    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            TODO()
        }
    }


    suspend fun loadMainPage(tag: String): List<MoviesResponse> {
        return withContext(Dispatchers.IO) {
            TODO()
        }
    }

    suspend fun parseMoviesList(items: List<MoviesResponse>): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            TODO()
        }
    }

    override suspend fun loadInfo(url: String): MovieFullInfo {
        return withContext(Dispatchers.IO) {
            TODO()
        }
    }

    /**
     * Loads and parses the list of episodes for a movie/show.
     */
    override suspend fun load(url: String): List<Episode>? {
        return coroutineScope {
            try {
                // A body that does not parse as MovieResponse yields null without fetching
                // recommendations.
                val document = AppUtils.tryParseJson<MovieResponse>(app.get(url).text) ?: return@coroutineScope null
                // Async execution for recommendations
                val recommendationsDeferred = async(Dispatchers.IO) {
                    val allCategories = document.movie.categories.map { it.name }
                    val list = coroutineScope {
                        allCategories.map {
                            async {
                                // One search request per category name. A response that fails to
                                // parse contributes an empty list rather than failing the batch.
                                parseMoviesList(AppUtils.tryParseJson<ListResponse>(app.get("$mainUrl/v1/api/tim-kiem?keyword=$it").text)?.data?.items ?: emptyList())
                            }
                        }.awaitAll().filterNotNull().flatten()
                    }
                    // Movies found under several categories are collapsed, relying on MovieSearch
                    // equality.
                    list.distinct()
                }
                // Servers whose name contains "Thuyết Minh" or "Lồng Tiếng" (case-insensitive)
                // sort first, since the stable sort gives them key 0 and all others key 1.
                // Episodes are then flattened in server order, so each server's episodes restart
                // numbering at 1.
                val listEpisode = document.episodes.sortedBy { if (!it.serverName.contains("Thuyết Minh",true) && !it.serverName.contains("Lồng Tiếng",true) )1 else 0 }.map {
                    it.serverData.mapIndexed { index, data ->
                        Episode(
                            provider = "KKFilm",
                            tags = document.movie.name,
                            videoLink = data.linkM3u8,
                            name = if (data.name.contains("Tập")) data.name else "Tập ${data.name}",
                            episode = index+1,
                            mode = it.serverName
                        )
                    }
                }.flatten().toMutableList()
                // Awaiting here lets the recommendation searches run while episodes are built. A
                // failure in any search is rethrown at this point and makes the whole load return
                // null.
                val recommendations = recommendationsDeferred.await()
                setRecommendList(recommendations)
                listEpisode
            } catch (e: Exception) {
                // Any exception, including network errors from app.get, is logged and turned into
                // a null result.
                Log.e("DebugLog KKFilm","fun load failed: ${e.message}")
                return@coroutineScope null
            }
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            TODO()
        }
    }

    /**
     * Returns an interceptor that passes video requests through unchanged.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val originalRequest = chain.request()
            chain.proceed(originalRequest)
        } as Interceptor
    }
}
