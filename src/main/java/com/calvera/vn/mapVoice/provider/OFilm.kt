/*
 * Fetches movie listings, details, stream links and episodes from one remote JSON API and maps
 * them into the app's MovieProvider types. Most public suspend calls switch to Dispatchers.IO and
 * pass the work to a helper function. load does its own parsing. It reads the movie JSON and
 * builds the episode list. In parallel, it gathers recommendations by searching each category
 * name. Those recommendations go into the shared recommendList rather than the return value, so
 * callers read them after load finishes.
 */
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
import com.calvera.vn.mapVoice.movie.recommendList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

object OFilm : MovieProvider {
    internal val mainUrl = "https://ophim1.com"
    /**
     * This is a var, so the image base can change at run time, and getImageUrl reads it on each
     * call.
     */
    var mainUrlImage = "https://img.ophim.live/uploads/movies"

    internal fun getImageUrl(url: String): String {
        // A url without "http" anywhere in it is treated as a relative path: "/a/b.jpg" becomes
        // mainUrlImage + "/a/b.jpg" after leading slashes are trimmed.
        return if(!url.contains("http")) "$mainUrlImage/${url.trimStart('/')}"
        else url
    }

    suspend fun loadMainPage(tag: String): List<MoviesResponse> {
        return withContext(Dispatchers.IO) {
            loadMainPageIoFetch(1, 20L, tag)
        }

    }

    suspend fun parseMoviesList(items: List<MoviesResponse>): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            parseMoviesListIoFetch(1, 20L, items)
        }

    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            ofilmSearchWithRetries(1, 20L, query).orEmpty()
        }

    }

    override suspend fun loadInfo(url: String): MovieFullInfo? {
        return withContext(Dispatchers.IO) {
            ofilmLoadInfo(url, 1, 20L)
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            ofilmLoadLink(url)
        }
    }

    /**
     * Forwards each request unchanged, so stream files from this provider get no extra headers.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain -> chain.proceed(chain.request()) }
    }

    /**
     * Returns an empty list when the JSON can't be parsed or any request throws. Otherwise it returns the
     * episodes, with voice-over and dubbed servers first.
     */
    override suspend fun load(url: String): List<Episode> {
        // A supervisor scope, so a failed category search ends in the catch below.
        return supervisorScope {
            try {
                val response = AppUtils.tryParseJson<MovieResponse>(app.get(url).text)
                    ?: return@supervisorScope emptyList()
                val movie = response.movie

                // Started before the episodes are built so the category searches overlap that
                // work.
                val recommendDeferred = async(Dispatchers.IO) {
                    val allCategories = movie.categories.map { it.name }
                    // coroutineScope waits for every category search and fails if any one throws,
                    // which makes recommendDeferred fail as a whole.
                    val allRecommendations = coroutineScope {
                        allCategories.map { categoryName ->
                            async {
                                val text = app.get(
                                    "$mainUrl/v1/api/tim-kiem?keyword=$categoryName"
                                ).text
                                val items = AppUtils.tryParseJson<ListResponse>(text)
                                    ?.data
                                    ?.items
                                    ?: emptyList()
                                parseMoviesList(items)
                            }
                        }.awaitAll().filterNotNull().flatten()
                    }
                    // One movie can match several categories, and distinct drops the repeats using
                    // MovieSearch equality.
                    allRecommendations.distinct()
                }

                // Voice-over and dubbed servers come first
                val episodes = response.episodes.sortedBy {
                    // sortedBy is stable, so each group keeps its JSON order. For example, servers
                    // [Vietsub, Thuyết Minh] become [Thuyết Minh, Vietsub].
                    if (it.serverName.contains("Thuyết Minh", ignoreCase = true)
                        || it.serverName.contains("Lồng Tiếng", ignoreCase = true)) 0 else 1
                }
                // Each server entry becomes one Episode, and index restarts at 1 for every server
                // group. A name "5" becomes "Tập 5", while "Tập 5" stays as is.
                val sources = arrayListOf<Episode>().apply {
                    episodes.forEach { ep ->
                        ep.serverData.forEachIndexed { index, server ->
                            add(Episode(
                                provider = "OFilm",
                                title = response.movie.name,
                                data = server.linkM3u8,
                                name = if(server.name.contains("Tập")) server.name else "Tập ${server.name}",
                                index = index+1,
                                label = ep.serverName
                            ))
                        }
                    }
                }
                // Awaiting here means a failed category search reaches the catch below, so the
                // whole load returns an empty list.
                recommendList = recommendDeferred.await()
                sources
            } catch (e:Exception) {
                // Only the message is logged, and any parse or network failure gives the caller an
                // empty list.
                Log.e("DebugLog OFilm", "fun load failed: ${e.message}")
                emptyList()
            }
        }
    }

}
