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

object OFilm : MovieProvider {
    private val mainUrl = "https://ophim1.com"
    var mainUrlImage = "https://img.ophim.live/uploads/movies"

    private fun getImageUrl(url: String): String {
        // Relative poster paths get the image base prepended, with leading slashes trimmed to
        // avoid "//". For example, "/a.jpg" becomes "$mainUrlImage/a.jpg". Any value containing
        // "http" is returned as is.
        return if(!url.contains("http")) "$mainUrlImage/${url.trimStart('/')}"
        else url
    }

    suspend fun loadMainPage(tag: String): List<MoviesResponse> {
        return withContext(Dispatchers.IO) {
            val home = app.get("$mainUrl$tag")
                .parsedSafe<ListResponse>()
                ?.data?.items
                .orEmpty()
            home
        }

    }

    suspend fun parseMoviesList(items: List<MoviesResponse>): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            // Drops entries whose quality mentions "Trailer". A blank quality is stored as null
            // rather than an empty string.
            return@withContext items.filter { !it.quality.contains("Trailer") }.mapNotNull {
                MovieSearch(
                    provider = "OFilm",
                    title = it.name,
                    url = "/v1/api/phim/${it.slug}",
                    image = getImageUrl(it.posterUrl),
                    type = (if (it.tmdb.typeT == "tv") TYPE_TV_SHOW else TYPE_MOVIE),
                    quality = if (it.quality.isNotBlank()) it.quality else null
                )
            }
        }

    }

    override suspend fun search(query: String, reset: Boolean): List<MovieSearch> {
        return withContext(Dispatchers.IO) {
            parseMoviesList(
                app.get("$mainUrl/v1/api/tim-kiem?keyword=$query")
                    .parsedSafe<ListResponse>()?.data?.items.orEmpty()
            )
        }

    }

    override suspend fun loadInfo(url: String): MovieFullInfo {
        return withContext(Dispatchers.IO) {
            // Trimming the leading slash keeps the joined URL from containing "//".
            val response = app.get("$mainUrl/${url.trimStart('/')}")
                .let { aRes ->
                    aRes.parsedSafe<MovieResponse>()
                }

            // Throws NullPointerException when the response body can't be parsed as MovieResponse.
            val movie = response!!.movie
            val links = response.episodes

            // Category searches run concurrently with episode building and are only awaited once
            // the episode list is ready. Results are merged and de-duplicated by url.
            val recommendations = async(Dispatchers.IO) {
                movie.categories.apmap { category ->
                    val aRes = app.get(
                        "$mainUrl/v1/api/tim-kiem?keyword=${category.name}"
                    )
                    val results = aRes
                        .parsedSafe<ListResponse>()
                        ?.data
                        ?.items
                        .orEmpty()

                    results.map {
                        MovieSearch(
                            provider = "OFilm",
                            title = it.name,
                            url = "/v1/api/phim/${it.slug}",
                            image = getImageUrl(it.posterUrl),
                            type = (if (it.tmdb.typeT == "tv") TYPE_TV_SHOW else TYPE_MOVIE),
                            quality = it.quality
                        )
                    }
                }.orEmpty().flatten().distinctBy { it.url }
            }
            // Sorting by a Boolean key puts false first, so voice-over and dubbed servers lead.
            // The sort is stable, so servers within each group keep their API order.
            val linkList = links.sortedWith(compareBy(
                { !(it.serverName.contains("Thuyết Minh", ignoreCase = true)
                    || it.serverName.contains("Lồng Tiếng", ignoreCase = true)) })).flatMap { e ->
                e.serverData.mapIndexed { index, it ->
                    Episode(
                        provider = "OFilm",
                        name = movie.name,
                        url = it.linkM3u8,
                        description = if(it.name.contains("Tập")) it.name else "Tập ${it.name}",
                        episode = index + 1,
                        season = e.serverName
                    )
                }
            }
            val subtitles = emptyList<SubtitleFile>()

            // Scales the 0–10 vote to a truncated integer, e.g. 7.36 gives "73". A missing vote
            // yields "0".
            val rating = movie.tmdb.voteAverage?.times(10)?.toInt()?.toString() ?: "0"
            // Strips the unit words before parsing, e.g. "45 Phút" gives 45. Any text that still
            // isn't a plain integer gives null.
            val duration = movie.time.replace("Tập", "").replace("Phút", "").trim()
                .toIntOrNull()
            val yearData = movie.year
            val actorsData = null
            val posterUrlData =  movie.posterUrl
            val recommendationsData = recommendations.await()

            MovieFullInfo(
                provider = "OFilm",
                title = movie.name,
                url = url,
                image = getImageUrl(posterUrlData),
                synopsis = movie.content,
                rating = rating,
                duration = duration,
                year = yearData,
                cast = actorsData,
                director = null,
                recommendations = recommendationsData,
                episodes = linkList,
                subtitles = subtitles
            )
        }
    }

    override suspend fun loadLink(url: String): List<StreamSource> {
        return withContext(Dispatchers.IO) {
            // The episode url is already the m3u8 stream, so it is passed through as the only
            // source.
            listOf(StreamSource("OFilm", url))
        }
    }

    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        // Forwards each video request unchanged.
        return Interceptor { chain -> chain.proceed(chain.request()) }
    }

    /**
     * Returns null when the JSON can't be parsed or any request throws. Otherwise it returns the
     * episodes, with voice-over and dubbed servers first.
     */
    override suspend fun load(url: String): List<Episode>? {
        return coroutineScope {
            try {
                val response = AppUtils.tryParseJson<MovieResponse>(app.get(url).text)
                    ?: return@coroutineScope null
                val movie = response.movie

                // Recommendations load in parallel, one search per category, while the episode
                // list is assembled.
                val recommendDeferred = async(Dispatchers.IO) {
                    val allCategories = movie.categories.map { it.name }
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
                    // De-duplicates by MovieSearch equality, not by url.
                    allRecommendations.distinct()
                }

                // Voice-over and dubbed servers come first
                val episodes = response.episodes.sortedBy {
                    if (it.serverName.contains("Thuyết Minh", ignoreCase = true)
                        || it.serverName.contains("Lồng Tiếng", ignoreCase = true)) 0 else 1
                }
                val sources = arrayListOf<Episode>().apply {
                    episodes.forEach { ep ->
                        ep.serverData.forEachIndexed { index, server ->
                            add(Episode(
                                provider = "OFilm",
                                name = response.movie.name,
                                url = server.linkM3u8,
                                description = if(server.name.contains("Tập")) server.name else "Tập ${server.name}",
                                episode = index+1,
                                season = ep.serverName
                            ))
                        }
                    }
                }
                // Awaiting here means a failed category search reaches the catch below, so the
                // whole load returns null.
                setRecommendList(recommendDeferred.await())
                sources
            } catch (e:Exception) {
                Log.e("DebugLog OFilm", "fun load failed: ${e.message}")
                null
            }
        }
    }

}
