package com.calvera.vn.mapVoice.movie

import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.MediaCodecList
import android.media.MediaFormat
import android.net.Uri
import android.util.Log
import androidx.core.net.toUri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import java.io.File
import java.net.URL
import java.security.MessageDigest
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.StreamingService
import org.schabi.newpipe.extractor.playlist.PlaylistInfoItem
import org.schabi.newpipe.extractor.search.SearchExtractor
import org.schabi.newpipe.extractor.stream.AudioStream
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.SubtitlesStream
import org.schabi.newpipe.extractor.stream.VideoStream

/**
 * Three hours in milliseconds. getInfoCached and cleanMpdCache both compare ages against it, so
 * changing it moves the lifetime of cached StreamInfo and of manifest files together.
 */
private const val MAX_CACHE_AGE = 3 * 60 * 60 * 1000L   // 3 hours

// The caches are read and written from the IO threads of searches and extractions running at once.
private val fetchYoutubeCache = ConcurrentHashMap<String, List<YoutubeSearch>>()

/**
 * Keyed by channel URL alone; fetchChannelRecommend stores only non-empty lists here.
 */
private val channelRecommendCache = ConcurrentHashMap<String, List<YoutubeSearch>>()

/**
 * Keyed by the decimal string of the URL's hashCode; each entry holds the fetch time and the
 * StreamInfo.
 */
private val streamCache = ConcurrentHashMap<String, CacheEntry>()

/**
 * Maps "firstVideoUrl_firstAudioUrl_duration" to manifest XML. The LinkedHashMap is in access
 * order, and the synchronized wrapper locks each single call.
 */
private val mpdCache = Collections.synchronizedMap(LinkedHashMap<String, String>(200, 0.75f, true))

/**
 * Keyed "WIDTHxHEIGHT_bitrate" and holding the answer of a decoder scan. Nothing in this file
 * removes entries.
 */
private val vp9SupportCache = ConcurrentHashMap<String, Boolean>()

/**
 * The one player of the process, shared by the TV program and the phone: built on first use with
 * [buildTrackSelector], released when the program's activity ends.
 */
object PlayerManager {
    // Set by init. Because it is lateinit, calling player() before init throws
    // UninitializedPropertyAccessException.
    private lateinit var app: Application
    // Null until the first player() call, and null again after release().
    private var exoPlayer: ExoPlayer? = null

    // Keeps the Application that player() later uses to build the ExoPlayer.
    fun init(app: Application) {
        this.app = app
        initNewPipe()
    }

    // Builds the player on the first call and returns that same instance on every later call until
    // release().
    fun player(): ExoPlayer = exoPlayer
        ?: ExoPlayer.Builder(app).setTrackSelector(buildTrackSelector(app)).build().also { exoPlayer = it }

    // Gives the current player without creating one, so callers that only pause or inspect never
    // build a player as a side effect.
    fun playerOrNull(): ExoPlayer? = exoPlayer

    // After this call, the next player() builds a fresh player with a new track selector.
    fun release() {
        exoPlayer?.release()
        exoPlayer = null
    }

    /**
     * A karaoke stream by its kind; the data source reads both http(s) streams and the local
     * file:// manifests that saveMpdToCache writes for video-only streams.
     */
    fun createMediaSource(context: Context, item: MediaItem, type: StreamKara): MediaSource {
        val dataSource = DefaultDataSource.Factory(context, OkHttpDataSource.Factory(OkHttpClient()))
        return when (type) {
            StreamKara.HLS -> HlsMediaSource.Factory(dataSource).createMediaSource(item)
            // VIDEO_ONLY items point at the generated manifest, so the DASH parser reads them.
            // MIXED and AUDIO_ONLY items are single container files, so they go to the progressive
            // source.
            StreamKara.DASH, StreamKara.VIDEO_ONLY -> DashMediaSource.Factory(dataSource).createMediaSource(item)
            StreamKara.MIXED, StreamKara.AUDIO_ONLY -> ProgressiveMediaSource.Factory(dataSource).createMediaSource(item)
        }
    }
}

/**
 * Request rules for the player's HTTP client: each rule whose match accepts the URL mutates the
 * request, in the order added; then the request proceeds.
 */
object InterceptorRegistry {
    /**
     * match sees the URL as already changed by earlier rules, because intercept replaces the
     * request after each mutation.
     */
    class Rule(
        val id: String,
        val match: (HttpUrl) -> Boolean,
        val mutate: (Request) -> Request
    )

    /**
     * The copy-on-write list lets intercept iterate on OkHttp threads while add or clear run
     * elsewhere; each iteration walks a snapshot.
     */
    private val rules = CopyOnWriteArrayList<Rule>()

    fun add(rule: Rule) {
        /**
         * Re-adding an id removes the old rule and appends the new one, so a replaced rule moves
         * to the end of the order.
         */
        rules.removeAll { it.id == rule.id }
        rules.add(rule)
    }

    /**
     * Drops every rule, both header rules and rewrite rules.
     */
    fun clear() = rules.clear()

    fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // Example: a rewrite rule changes the host, and a header rule added after it then tests
        // its hostSuffix against the new host.
        rules.forEach { if (it.match(request.url)) request = it.mutate(request) }
        return chain.proceed(request)
    }
}

/**
 * Configures the shared player's track selection. It prefers the "vi" subtitle language and keeps
 * the text renderer on, and it prefers the listed audio languages in that order. It also removes
 * size limits and forces the highest bitrate the device supports, even above the viewport limits.
 */
fun buildTrackSelector(context: Context): DefaultTrackSelector {
    return DefaultTrackSelector(context).apply {
        setParameters(
            buildUponParameters()
                .setPreferredTextLanguage("vi")                 // pick Vietnamese subtitle
                .setRendererDisabled(C.TRACK_TYPE_TEXT, false)
                .setPreferredAudioLanguages("lt", "tm", "tg")
                .setTunnelingEnabled(false)
                .setViewportSize(3840, 2160, false)             // allow up to 4K
                .setForceHighestSupportedBitrate(true)          // enforce highest allowed bitrate
                .setExceedVideoConstraintsIfNecessary(true)
                .clearVideoSizeConstraints()
        )
    }
}

/**
 * Clears every registry rule and then installs one header rule from file.headers, so rules from
 * earlier calls (rewrite rules included) never carry over. It then builds an OkHttp client whose
 * first interceptor runs the registry and whose second, if present, is vm.providerInterceptor.
 */
fun buildMediaSource(
    file: StreamFile,
    vm: PlayVM,
): MediaSource {

    // Interceptors
    removeHeadersRule()
    // With no hostSuffix or pathRegex the rule matches every URL, so these headers go on every
    // request this client sends. A null map means the default user-agent.
    addHeadersRule(headers = file.headers)
    val okHttpClient = OkHttpClient.Builder()
        .followRedirects(true)
        .addInterceptor(object : Interceptor {
            // OkHttp runs application interceptors in the order they were added, so registry
            // changes are made before the provider interceptor sees the request.
            override fun intercept(chain: Interceptor.Chain): Response =
                InterceptorRegistry.intercept(chain)
        })
        .apply {
            vm.providerInterceptor?.let { addInterceptor(it) }
        }
        .build()

    // DataSource Factory
    val dataSourceFactory = OkHttpDataSource.Factory(okHttpClient)

    // MediaItem
    val mediaItem = buildMediaItem(file)

    // DefaultMediaSourceFactory picks HLS, DASH or progressive playback from the MIME type that
    // buildMediaItem sets.
    return DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(mediaItem)
}


/**
 * The MIME type comes only from file.type, and the same URL serves as both the URI and the media
 * id.
 */
fun buildMediaItem(file: StreamFile): MediaItem {
    val mime = when (file.type) {
        StreamType.HLS -> "application/x-mpegURL"
        StreamType.DASH -> "application/dash+xml"
        StreamType.MP4 -> "video/mp4"
    }

    val builder = MediaItem.Builder()
        .setUri(file.url)
        .setMediaId(file.url)
        .setMimeType(mime)

    // A scheme other than widevine or clearkey (compared without case) leaves the item with no DRM
    // configuration, and no error is raised.
    file.drm?.let { drm ->
        val uuid = when (drm.scheme.lowercase()) {
            "widevine" -> C.WIDEVINE_UUID
            "clearkey" -> C.CLEARKEY_UUID
            else -> null
        }
        if (uuid != null) {
            builder.setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(uuid)
                    .setLicenseUri(drm.licenseUrl)
                    .setLicenseRequestHeaders(drm.requestHeaders)
                    .build()
            )
        }
    }

    // Each subtitle becomes a side-loaded track, and its language string is used both as the
    // language and as the visible label.
    if (file.subtitles.isNotEmpty()) {
        val subs = file.subtitles.map { s ->
            MediaItem.SubtitleConfiguration.Builder(s.url.toUri())
                .setMimeType(s.mimeType)
                .setLanguage(s.language)
                .setLabel(s.language)
                .build()
        }
        builder.setSubtitleConfigurations(subs)
    }

    return builder.build()
}


/**
 * Registers, or replaces under the same id, a rule that sets headers. With hostSuffix null, the
 * host is compared with its own end, which is always true. A suffix "b.c" matches host "a.b.c".
 * pathRegex must match the whole encoded path, because matches() is used rather than find().
 */
fun addHeadersRule(
    id: String = "supper",
    hostSuffix: String? = null,
    headers: Map<String, String>? = null,
    pathRegex: Regex? = null
) {
    // A null map falls back to a single desktop user-agent. An empty map is kept as it is and adds
    // no headers.
    val headerMap = headers ?: mapOf(
        "user-agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Safari/537.36"
    )

    // builder.header replaces any earlier value of the same name, so for a shared header the rule
    // applied last wins.
    InterceptorRegistry.add(
        InterceptorRegistry.Rule(
            id = id,
            match = { url ->
                url.host.endsWith(hostSuffix ?: url.host, ignoreCase = true) &&
                        (pathRegex?.matches(url.encodedPath) ?: true)
            },
            mutate = { req ->
                val builder = req.newBuilder()
                headerMap.forEach { (k, v) -> builder.header(k, v) }
                builder.build()
            }
        )
    )
}

/**
 * Clears every rule in the registry, not only header rules.
 */
fun removeHeadersRule() {
    InterceptorRegistry.clear()
}

/**
 * Registers, or replaces by id, a rule whose replace function maps the current request URL to a
 * new one. Method, headers and body are kept.
 */
fun addRewriteRule(
    id: String,
    match: (HttpUrl) -> Boolean,
    replace: (HttpUrl) -> HttpUrl
) {
    InterceptorRegistry.add(
        InterceptorRegistry.Rule(
            id = id,
            match = match,
            mutate = { req ->
                req.newBuilder()
                    .url(replace(req.url))
                    .build()
            }
        )
    )
}


/**
 * Keys are checked in a fixed order: ch, then movie, then kara. The first one present decides the
 * request type; with none, a launcher program's link map://play?url&provider&index is read, and a
 * null intent gives null.
 */
fun extractRequest(i: Intent?): PlaybackRequest? {
    i?.getStringExtra("ch")?.let {
        return PlaybackRequest.Live(it)
    }

    i?.getStringExtra("movie")?.let {
        return PlaybackRequest.Movie(it)
    }

    i?.getStringExtra("kara")?.let {
        return PlaybackRequest.Kara(it)
    }

    i?.data?.takeIf { it.scheme == "map" && it.host == "play" }?.let {
        // A missing url or provider becomes an empty string, and a missing or non-numeric index
        // becomes 0.
        return PlaybackRequest.Link(it.getQueryParameter("url").orEmpty(), it.getQueryParameter("provider").orEmpty(),
            it.getQueryParameter("index")?.toIntOrNull() ?: 0)
    }

    return null
}

fun isRecoverableError(error: PlaybackException): Boolean {
    // Network and HTTP I/O failures, an unsupported container, and decoder init, query or decoding
    // failures give true. Every other error code gives false.
    return when (error.errorCode) {

        // Network
        PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
        PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> true

        // Parsing
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED -> true

        // Decoder
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED -> true

        else -> false
    }
}

/**
 * The "v" query parameter wins; otherwise the last path segment is taken as it is, without any
 * check. A URL with neither gives null, and callers then drop that item.
 */
fun extractIdYoutube(youtubeUrl: String): String? {
    val uri = youtubeUrl.toUri()
    return uri.getQueryParameter("v") ?: uri.lastPathSegment
}

/**
 * Scales by thousands with suffixes N, Tr and T, and drops a trailing ".0". With a dot as the
 * decimal separator, 999 gives "999", 1_500 gives "1.5N", 2_000 gives "2N" and 2_340_000 gives
 * "2.3Tr".
 */
fun formatViewCountDecimal(count: Long): String {
    return when {
        count < 1_000L -> "$count"

        count < 1_000_000L -> {
            val k = count / 1_000f
            String.format("%.1fN", k).replace(".0N", "N")
        }

        count < 1_000_000_000L -> {
            val tr = count / 1_000_000f
            String.format("%.1fTr", tr).replace(".0Tr", "Tr")
        }

        else -> {
            val t = count / 1_000_000_000f
            String.format("%.1fT", t).replace(".0T", "T")
        }
    }
}


/**
 * Results are cached per exact query string, and only non-empty ones. A cache hit returns at once
 * and leaves recommendKara as it was; an empty query returns an empty list.
 */
suspend fun fetchYoutubeKaraList(query: String): List<YoutubeSearch> = withContext(Dispatchers.IO) {
    if (query.isEmpty()) return@withContext emptyList()

    // Check cache
    fetchYoutubeCache[query]?.let { return@withContext it }

    return@withContext try {

        val service = NewPipe.getService(0)
        val extractor = service.getSearchExtractor(query)
        // fetchPage must finish before initialPage is read, both here and in the parallel playlist
        // lookup below.
        extractor.fetchPage()

        // Runs the playlist recommendation at the same time as the video conversion, reading the
        // same first search page.
        val recommendDeferred = async(Dispatchers.IO) {
            fetchPlaylistRecommend(service, extractor)
        }


        // Lấy videos
        val videos = extractor.initialPage.items
            .filterIsInstance<StreamInfoItem>()

        val items = mutableListOf<YoutubeSearch>()
        // Items whose URL yields no id are skipped, and null names or uploader fields become empty
        // strings.
        videos.forEach { item ->
            extractIdYoutube(item.url)?.let { vid ->
                items.add(
                    YoutubeSearch(
                        title = item.name ?: "",
                        url = item.url,
                        poster = item.thumbnails.firstOrNull()?.url ?: "",
                        duration = item.duration,
                        uploaderName = item.uploaderName ?: "",
                        videoId = vid,
                        channelUrl = item.uploaderUrl ?: "",
                        avatar = item.uploaderAvatars.firstOrNull()?.url ?: "",
                        viewCount = item.viewCount
                    )
                )
            }
        }

        if (items.isNotEmpty()) {
            fetchYoutubeCache[query] = items
        }

        // recommendKara is set only on a cache miss and only after the video list has been cached.
        // fetchPlaylistRecommend catches its own failures, so this await gets a list.
        recommendKara = recommendDeferred.await()

        items

    } catch (e: Exception) {
        // Any failure returns an empty list that is not cached, so the next call with the same
        // query tries again.
        e.printStackTrace()
        listOf()
    }
}


suspend fun fetchChannelRecommend(
    channelUrl: String,
    keyword: String
): List<YoutubeSearch> = withContext(Dispatchers.IO) {

    // An empty channel URL returns at once without touching the cache.
    if (channelUrl.isEmpty()) return@withContext emptyList()

    // cache
    channelRecommendCache[channelUrl]?.let { return@withContext it }

    // Only the first tab whose URL contains "videos" is read. If there is none, first() throws
    // NoSuchElementException and the catch turns that into an empty list.
    try {
        val service = NewPipe.getService(0)
        val channelExtractor = service.getChannelExtractor(channelUrl)
        channelExtractor.fetchPage()

        // Load tabs
        val tabExtractor = channelExtractor.tabs
            .filter { it.url.contains("videos") }
            .let { service.getChannelTabExtractor(it.first()) }

        tabExtractor.fetchPage()

        // videos
        val videos = tabExtractor.initialPage.items
            .filterIsInstance<StreamInfoItem>()

        // tìm bài theo keyword
        val matched = videos.filter {
            // An empty keyword matches every title, because contains("") is always true.
            it.name.contains(keyword, ignoreCase = true)
        }

        // If nothing matches the keyword, the whole first page of channel videos is used instead.
        val resultItems = (matched.takeIf { it.isNotEmpty() } ?: videos)

        val items = mutableListOf<YoutubeSearch>()
        resultItems.forEach { item ->
            extractIdYoutube(item.url)?.let { vid ->
                items.add(
                    YoutubeSearch(
                        title = item.name ?: "",
                        url = item.url,
                        poster = item.thumbnails.firstOrNull()?.url ?: "",
                        duration = item.duration,
                        uploaderName = item.uploaderName ?: "",
                        videoId = vid,
                        channelUrl = item.uploaderUrl ?: "",
                        avatar = item.uploaderAvatars.firstOrNull()?.url ?: "",
                        viewCount = item.viewCount
                    )
                )
            }
        }

        if (items.isNotEmpty()) {
            // The cache key is the channel URL alone, so a later hit returns the list built for
            // whichever keyword filled it.
            channelRecommendCache[channelUrl] = items
        }

        return@withContext items

    } catch (e: Exception) {
        return@withContext emptyList()
    }
}

/**
 * Takes the first playlist item on an already-fetched search page, fetches that playlist's first
 * page and converts its items. Any exception, or a page with no playlist, yields an empty list, so
 * nothing escapes to the async caller.
 */
fun fetchPlaylistRecommend(
    service: StreamingService,
    extractor: SearchExtractor
): List<YoutubeSearch> {
    return try {

        // tìm playlist / mix
        val playlistItem = extractor.initialPage.items
            .filterIsInstance<PlaylistInfoItem>()
            .firstOrNull() ?: return emptyList()

        val listExtractor = service.getPlaylistExtractor(playlistItem.url ?: return emptyList())
        listExtractor.fetchPage()

        val items = mutableListOf<StreamInfoItem>()
        items.addAll(listExtractor.initialPage.items as List<StreamInfoItem>)

        val karas = mutableListOf<YoutubeSearch>()
        items.forEach { item ->
            extractIdYoutube(item.url)?.let { vid ->
                karas.add(
                    YoutubeSearch(
                        title = item.name ?: "",
                        url = item.url,
                        poster = item.thumbnails.firstOrNull()?.url ?: "",
                        duration = item.duration,
                        uploaderName = item.uploaderName ?: "",
                        videoId = vid,
                        channelUrl = item.uploaderUrl ?: "",
                        avatar = item.uploaderAvatars.firstOrNull()?.url ?: "",
                        viewCount = item.viewCount
                    )
                )
            }
        }

        return karas

    } catch (e: Exception) {
        return emptyList()
    }
}


/**
 * Picks one stream. It takes the first height in the preferred list that any item has, falling
 * back to the whole list, and then the highest bitrate, then fps, with nulls counted as 0.
 * Example: 720p at 2M, 1080p at 1M and 1440p at 5M gives 1080p at 1M, because 1440 is not in the
 * list. An empty list gives null.
 */
fun pickBestStream(list: List<QualityItem>): QualityItem? {

    // Bước 1: Tìm subList ưu tiên resolution
    val preferredHeights = listOf(
        1080, 720, 480, 360, 288, 240, 144
    )

    var chosenGroup: List<QualityItem>? = null

    for (h in preferredHeights) {
        val group = list.filter { it.height == h }
        if (group.isNotEmpty()) {
            chosenGroup = group
            break
        }
    }

    // nếu không có group ưu tiên nào → fallback giữ nguyên list
    val workingList = chosenGroup ?: list
    if (workingList.isEmpty()) return null

    // Bước 2: Sort trong subList hoặc list gốc
    return workingList
        .sortedWith(
            compareByDescending<QualityItem> { it.bitrate ?: 0 }
                .thenByDescending { it.fps ?: 0 }
        )
        .firstOrNull()
}

/**
 * Returns every audio-only item of the first preferred codec that is present (exact match ignoring
 * case), sorted by bitrate then fps, both descending. Example: opus at 160k and 50k plus mp4a.40.2
 * at 128k gives [opus 160k, opus 50k]. With none of these codecs, all audio-only items are
 * returned, sorted the same way.
 */
fun pickBestAudioVp9(list: List<QualityItem>): List<QualityItem> {

    val audio = list.filter { it.type == StreamKara.AUDIO_ONLY }
    if (audio.isEmpty()) return emptyList()

    val preferredCodecs = listOf("opus", "mp4a.40.2", "mp4a.40.5")

    for (codec in preferredCodecs) {
        val group = audio.filter { it.codec.equals(codec, true) }
        if (group.isNotEmpty()) {
            return group.sortedWith(
                compareByDescending<QualityItem> { it.bitrate ?: 0 }
                    .thenByDescending { it.fps ?: 0 }
            )
        }
    }

    return audio.sortedWith(
        compareByDescending<QualityItem> { it.bitrate ?: 0 }
            .thenByDescending { it.fps ?: 0 }
    )
}

/**
 * Order of choice is HLS, then DASH, then the video stream with the greatest height (bitrate
 * breaks ties) among those with a non-blank URL. With none of these, error() throws
 * IllegalStateException.
 */
fun phoneStream(
    info: StreamInfo
): StreamFile {

    // Prefer HLS if exists
    if (!info.hlsUrl.isNullOrBlank()) {
        return StreamFile(
            url = info.hlsUrl!!,
            type = StreamType.HLS
        )
    }

    // Prefer DASH if exists
    if (!info.dashMpdUrl.isNullOrBlank()) {
        return StreamFile(
            url = info.dashMpdUrl!!,
            type = StreamType.DASH
        )
    }

    val streams = mutableListOf<VideoStream>()

    info.videoStreams?.let {
        streams.addAll(it)
    }

    // Pick best MP4 stream
    val mp4 = streams
        .filter { safeGetUrl(it) != null }
        .maxWithOrNull(compareBy<VideoStream> { it.height }.thenBy { it.bitrate })
        ?: error("No playable stream available for ${info.url}")

    return StreamFile(
        url = safeGetUrl(mp4)!!,
        type = StreamType.MP4
    )
}

/**
 * Returns null when StreamInfo cannot be fetched or when phoneStream throws because nothing is
 * playable.
 */
suspend fun buildSingPhone(item: YoutubeSearch): StreamFile? = coroutineScope {

    try {
        val info =
            getInfoCached(item.url) ?: return@coroutineScope null

        return@coroutineScope phoneStream(info)

    } catch (e: Exception) {
        null
    }
}

/**
 * Lists every playable form of the video: HLS and DASH manifests, muxed streams, video-only and
 * audio-only streams. A null item or a failed extraction gives an empty list.
 */
suspend fun extractAllQualities(item: YoutubeSearch?): List<QualityItem> {

    return withContext(Dispatchers.IO) {

        if (item == null) return@withContext emptyList()

        val result = mutableListOf<QualityItem>()

        // SAFE: extract dữ liệu từ extractor (có thể throw)
        val info = getInfoCached(item.url) ?: return@withContext emptyList()

        // Set when any collected URL carries a live marker, and then copied to every item.
        var live = false

        // --- HLS ---------------------------------------
        info.hlsUrl?.let { hls ->
            live = live || detectIsLive(hls)
            result.add(
                QualityItem(
                    label = "Adaptive HLS",
                    type = StreamKara.HLS,
                    url = hls
                )
            )
        }

        // --- DASH ---------------------------------------
        info.dashMpdUrl?.let { dash ->
            live = live || detectIsLive(dash)
            result.add(
                QualityItem(
                    label = "Adaptive DASH",
                    type = StreamKara.DASH,
                    url = dash
                )
            )
        }

        // --- MIXED ---------------------------------------
        info.videoStreams
            ?.filter { !it.isVideoOnly }
            ?.forEach { v ->
                val url = safeGetUrl(v)
                if (url != null) {
                    live = live || detectIsLive(url)
                    result.add(
                        QualityItem(
                            label = qualityLabel(v),
                            type = StreamKara.MIXED,
                            url = url,
                            height = v.height,
                            fps = v.fps,
                            bitrate = v.bitrate,
                            codec = v.codec
                        )
                    )
                }
            }

        // --- VIDEO ONLY ---------------------------------------
        info.videoOnlyStreams?.forEach { v ->
            val url = safeGetUrl(v)
            if (url != null) {
                live = live || detectIsLive(url)
                // The init and index byte ranges kept here are what toMpdVideo later needs to
                // write SegmentBase; without them the stream is left out of the manifest.
                result.add(
                    QualityItem(
                        label = qualityLabel(v),
                        type = StreamKara.VIDEO_ONLY,
                        url = url,
                        height = v.height,
                        width = v.width,
                        fps = v.fps,
                        bitrate = v.bitrate,
                        codec = v.codec,

                        isVideoOnly = true,

                        // IMPORTANT RANGES
                        initStart = v.initStart,
                        initEnd = v.initEnd,
                        indexStart = v.indexStart,
                        indexEnd = v.indexEnd
                    )
                )
            }
        }

        // --- AUDIO ONLY ---------------------------------------
        info.audioStreams?.forEach { a ->
            val url = safeGetUrl(a)
            if (url != null) {
                live = live || detectIsLive(url)
                // The label divides bitrate by 1000 in integer math: 128_000 gives "Audio 128
                // kbps".
                result.add(
                    QualityItem(
                        label = "Audio ${a.bitrate / 1000} kbps",
                        type = StreamKara.AUDIO_ONLY,
                        url = url,
                        bitrate = a.bitrate,
                        codec = a.codec,

                        isAudioOnly = true,

                        initStart = a.initStart,
                        initEnd = a.initEnd,
                        indexStart = a.indexStart,
                        indexEnd = a.indexEnd
                    )
                )
            }
        }

        // One URL with a live marker is enough to flag every item, and extractQualitiesList
        // decides live or not from any item's flag.
        if (live) result.forEach { it.live = true }

        // sort resolution ↓ + bitrate ↓ nhưng giữ HLS & DASH đầu list
        return@withContext result.sortedWith(
            compareByDescending<QualityItem> {
                // Example order: HLS, then DASH, then 1080p at 2M, 1080p at 1M, 720p, and finally
                // audio items, whose height is null and so counts as 0.
                when (it.type) {
                    StreamKara.HLS -> 2
                    StreamKara.DASH -> 1
                    else -> 0
                }
            }
                .thenByDescending { it.height ?: 0 }
                .thenByDescending { it.bitrate ?: 0 }
        )
    }
}

/**
 * Height 1080 at 60 fps gives "1080p60"; at 30 fps or less it gives "1080p".
 */
fun qualityLabel(v: VideoStream): String {
    return buildString {
        append("${v.height}p")
        if (v.fps > 30) {
            append("${v.fps}")
        }
    }
}

/**
 * A cached entry is used only while it is younger than MAX_CACHE_AGE and the URL of its first
 * video stream (or first video-only stream) has an expire time still in the future. With no such
 * stream it counts as expired, so it is fetched again. A failed fetch logs, returns null and
 * caches nothing.
 */
suspend fun getInfoCached(url: String): StreamInfo? = withContext(Dispatchers.IO) {
    // Keyed by the hash of the URL string, so two spellings of the same video are cached
    // separately.
    val key = url.hashCode().toString()
    val now = System.currentTimeMillis()

    streamCache[key]?.let { existing ->
        val age = now - existing.timestamp

        // Try long-form, then fallback to video-only for expiration check
        val firstValid = existing.info.videoStreams.firstOrNull()
            ?: existing.info.videoOnlyStreams.firstOrNull()

        val expiredByUrl =
            firstValid?.url?.let { isExpired(it) } ?: true

        if (age < MAX_CACHE_AGE && !expiredByUrl) {
            return@withContext existing.info
        }

        streamCache.remove(key)
    }

    return@withContext try {

        // BLOCKING network call — safe in IO
        val result = StreamInfo.getInfo(url)
        Log.d("DebugLog", "getInfo = ${System.currentTimeMillis() - now} ms")

        // The stored time is taken before the network call, so the entry's age includes the fetch
        // time.
        streamCache[key] = CacheEntry(now, result)
        result

    } catch (e: Exception) {
        Log.d("DebugLog", "getInfo Failed = ${System.currentTimeMillis() - now} ms", e)
        null
    }
}

/**
 * Reads the expire query parameter as seconds and compares it with the current time in seconds.
 * Missing, non-numeric or past values count as expired. Example: expire=1000 at now=999 is still
 * valid; at now=1000 it has expired.
 */
private fun isExpired(url: String?): Boolean {
    if (url == null) return true

    val regex = """[?&]expire=(\d+)""".toRegex()
    val expireStr = regex.find(url)?.groupValues?.getOrNull(1)

    val expire = expireStr?.toLongOrNull()
    val now = System.currentTimeMillis() / 1000

    return !(expire != null && now < expire)  // trả "isExpired" chuẩn
}

/**
 * Splits the qualities into the videos and audios to play. Not live: supported VP9 video-only
 * streams first, else muxed streams, else HLS, else DASH, else any item with a height. Live: HLS
 * variants from the master playlist, else DASH, else no video. Audio is always pickBestAudioVp9's
 * list.
 */
suspend fun extractQualitiesList(
    item: YoutubeSearch?
): QualityResultList = withContext(Dispatchers.IO) {

    if (item == null)
        return@withContext QualityResultList(emptyList(), emptyList())

    val items = extractAllQualities(item)

    val isLive = items.any { it.live }

    val bestAudios = pickBestAudioVp9(items)
    val mixed = items.filter { it.type == StreamKara.MIXED }
    val hls = items.filter { it.type == StreamKara.HLS }
    val dash = items.filter { it.type == StreamKara.DASH }
    val videoOnly = items.filter { it.type == StreamKara.VIDEO_ONLY }

    // Every item with a height. extractAllQualities gives heights only to muxed and video-only
    // items.
    val dashMixed = items.filter { it.height != null }
    val supportVp9 = videoOnly.filter { it.codec?.startsWith("vp9", true) == true }

    // NOT LIVE
    if (!isLive) {

        // A VP9 stream stays only if width, height and bitrate are all known and some device
        // decoder accepts them.
        val filteredVp9 = supportVp9.filter {
            isVp9SupportedCached(
                width = it.width,
                height = it.height,
                bitrate = it.bitrate
            )
        }

        val bestVp9 = pickHighestByRes(filteredVp9)

        val bestVideos = when {
            bestVp9.isNotEmpty() -> bestVp9

            mixed.isNotEmpty() -> {
                pickHighestByRes(mixed)
            }

            hls.isNotEmpty() -> {
                hls
            }

            dash.isNotEmpty() -> {
                dash
            }

            else -> {
                // Reached only with no supported VP9, no muxed, no HLS and no DASH items, which
                // leaves only video-only streams.
                pickHighestByRes(dashMixed)
            }
        }

        return@withContext QualityResultList(bestVideos, bestAudios)

        // -------------------------
        // LIVE
        // -------------------------
    } else {

        // A live video without HLS returns the DASH list, or an empty video list, with the audio
        // list kept.
        if (hls.isEmpty()) {
            return@withContext if (dash.isNotEmpty())
                QualityResultList(dash, bestAudios)
            else
                QualityResultList(emptyList(), bestAudios)
        }

        val hlsUrl = hls.firstOrNull()?.url
            ?: return@withContext QualityResultList(emptyList(), emptyList())

        // Fetches and parses the first HLS master playlist and keeps one variant per height.
        // Network or parse exceptions from parseHlsMasterPlaylist pass out of this function.
        val qualities = pickHighestByRes(parseHlsMasterPlaylist(hlsUrl))

        return@withContext QualityResultList(qualities, bestAudios)
    }
}

/**
 * Accepts any object. Types other than video, audio or subtitle streams and blank URLs give null,
 * and any Throwable thrown while reading the URL also gives null.
 */
fun safeGetUrl(stream: Any): String? {
    return try {
        when (stream) {
            is VideoStream -> stream.url
            is AudioStream -> stream.url
            is SubtitlesStream -> stream.url
            else -> null
        }?.takeIf { it.isNotBlank() }
    } catch (e: Throwable) {
        null
    }
}

/**
 * Both lists must be non-empty, because first() throws NoSuchElementException otherwise. The cache
 * key uses only the first video URL, the first audio URL and the duration, so calls that share
 * these get the same XML even if later list items differ.
 */
fun buildMpdFromQualityList(
    videos: List<QualityItem>,
    audios: List<QualityItem>,
    durationSeconds: Double
): String {

    // Cache
    val cacheKey = videos.first().url + "_" + audios.first().url + "_" + durationSeconds
    mpdCache[cacheKey]?.let { return it }

    // Duration => ISO8601
    val iso = String.format(Locale.US, "PT%.3fS", durationSeconds)

    val sb = StringBuilder(4096)

    sb.appendLine("""<?xml version="1.0" encoding="UTF-8"?>""")
    sb.append(
        """<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" profiles="urn:mpeg:dash:profile:isoff-main:2011""""
    )
    sb.append(""" minBufferTime="PT1.5S" mediaPresentationDuration="$iso">""")
    sb.appendLine()
    sb.appendLine("""  <Period start="PT0S">""")
    sb.appendLine()

    // ===================== VIDEO ========================
    sb.appendLine("""    <!-- VIDEO -->""")
    sb.append("""    <AdaptationSet id="1" contentType="video" startWithSAP="1">""")

    // Items that toMpdVideo rejects are skipped, so the set may hold no Representation. A 720p
    // item at 1_500_000 bps gets id "v720_1500000". URLs go in CDATA so their '&' needs no
    // escaping.
    videos.forEach { q ->
        q.toMpdVideo()?.let { v ->
            sb.append(
                """
      <Representation id="v${v.height}_${v.bandwidth}"
          width="${v.width}" height="${v.height}"
          bandwidth="${v.bandwidth}" codecs="${v.codecs.escapeForAttr()}" mimeType="${v.mimeType}">
        ${v.segmentBase()}
        <BaseURL><![CDATA[${v.url}]]></BaseURL>
      </Representation>
            """.trimIndent()
            )
        }
    }

    sb.appendLine()
    sb.appendLine("""    </AdaptationSet>""")
    sb.appendLine()

    // ===================== AUDIO =========================
    sb.appendLine("""    <!-- AUDIO -->""")
    sb.append("""    <AdaptationSet id="2" contentType="audio" startWithSAP="1">""")

    // Audio Representation ids carry only the bandwidth, for example "a128000", so two audio items
    // with the same bitrate share an id.
    audios.forEach { q ->
        q.toMpdAudio()?.let { a ->
            sb.append(
                """
      <Representation id="a${a.bandwidth}"
          bandwidth="${a.bandwidth}" codecs="${a.codecs.escapeForAttr()}" mimeType="${a.mimeType}">
        ${a.segmentBase()}
        <BaseURL><![CDATA[${a.url}]]></BaseURL>
      </Representation>
            """.trimIndent()
            )
        }
    }

    sb.appendLine()
    sb.appendLine("""    </AdaptationSet>""")
    sb.appendLine()
    sb.appendLine("""  </Period>""")
    sb.append("""</MPD>""")

    val xml = sb.toString()
    mpdCache[cacheKey] = xml
    return xml
}

/**
 * Writes the byte ranges as the "start-end" strings that toMpdVideo and toMpdAudio build; the DASH
 * parser reads the index and init segments from these offsets.
 */
private fun MpdVideoRep.segmentBase(): String =
    """
        <SegmentBase indexRange="$indexRange">
            <Initialization range="$initRange"/>
        </SegmentBase>
    """.trimIndent()

private fun MpdAudioRep.segmentBase(): String =
    """
        <SegmentBase indexRange="$indexRange">
            <Initialization range="$initRange"/>
        </SegmentBase>
    """.trimIndent()

/**
 * All four offsets must be present, and each start must not exceed its end. Example: init 0-740
 * with index 741-1200 passes; any null gives false.
 */
fun QualityItem.hasValidRanges(): Boolean {
    val s1 = initStart ?: return false
    val e1 = initEnd ?: return false
    val s2 = indexStart ?: return false
    val e2 = indexEnd ?: return false
    return s1 <= e1 && s2 <= e2
}

/**
 * Only video-only items with valid ranges qualify. The MIME type comes from the percent-encoded
 * mime query parameter and defaults to video/mp4. A missing width becomes height*16/9 in integer
 * math: 720 gives 1280 and 480 gives 853. A missing bitrate becomes 300_000 and a missing codec
 * becomes "vp9".
 */
fun QualityItem.toMpdVideo(): MpdVideoRep? {

    // === Check quality type ===
    if (!isVideoOnly) return null

    if (!hasValidRanges()) return null

    // === MIME detection ===
    val mime =
        when {
            url.contains("mime=video%2Fmp4") -> "video/mp4"
            url.contains("mime=video%2Fwebm") -> "video/webm"
            else -> "video/mp4"
        }

    val w = width ?: (height?.let { it * 16 / 9 }) ?: return null
    val h = height ?: return null

    return MpdVideoRep(
        url = url,
        width = w,
        height = h,
        bandwidth = bitrate ?: 300_000,
        codecs = codec ?: "vp9",
        initRange = "${initStart}-${initEnd}",
        indexRange = "${indexStart}-${indexEnd}",
        mimeType = mime
    )
}

/**
 * Only audio-only items with valid ranges qualify. An opus codec gives audio/webm, anything else
 * audio/mp4. A missing bitrate becomes 128_000 and a missing codec becomes "opus".
 */
fun QualityItem.toMpdAudio(): MpdAudioRep? {

    // === Check quality type ===
    if (!isAudioOnly) return null

    if (!hasValidRanges()) return null

    val mime =
        when {
            codec?.contains("opus", true) == true -> "audio/webm"
            else -> "audio/mp4"
        }

    return MpdAudioRep(
        url = url,
        bandwidth = bitrate ?: 128_000,
        codecs = codec ?: "opus",
        initRange = "${initStart}-${initEnd}",
        indexRange = "${indexStart}-${indexEnd}",
        mimeType = mime
    )
}

/**
 * '&' is replaced first so the entities added by the later replacements are not escaped a second
 * time. Null gives an empty string.
 */
private fun String?.escapeForAttr(): String {
    if (this == null) return ""
    return this.replace("&", "&amp;")
        .replace("\"", "&quot;")
        .replace("<", "&lt;")
        .replace(">", "&gt;")
}


/**
 * The file name is the MD5 hex of the content, so identical XML always maps to the same file. An
 * existing file is returned without being rewritten, and its modification time stays as it was.
 */
fun saveMpdToCache(context: Context, mpdContent: String): Uri {
    // Tạo hash duy nhất của MPD content
    val hash = MessageDigest.getInstance("MD5")
        .digest(mpdContent.toByteArray())
        .joinToString("") { "%02x".format(it) }

    val baseDir = File(context.cacheDir, "mpd_cache")
    if (!baseDir.exists()) baseDir.mkdirs()

    val file = File(baseDir, "mpd_$hash.mpd")

    if (file.exists()) {
        return file.toUri()
    }

    file.writeText(mpdContent, Charsets.UTF_8)

    return file.toUri()
}


/**
 * The custom cache key joins videoId, bitrate and type. Example: "yt_abc_128000_AUDIO_ONLY"; a
 * null bitrate shows as "null". The tag carries this YoutubeSearch so it can be read back from the
 * MediaItem.
 */
fun YoutubeSearch.toMediaItem(
    q: QualityItem,
    stream: Uri
): MediaItem {

    val metaData = MediaMetadata.Builder()
        .setTitle(title)
        .setArtist(uploaderName)
        .setArtworkUri(poster.toUri())
        .setDescription(q.label)
        .build()


    // EXACT DISTINCT CACHE KEY
    val cacheKey = "yt_${videoId}_${q.bitrate}_${q.type}"

    return MediaItem.Builder()
        .setUri(stream)
        .setMediaId(videoId)
        .setTag(this)
        .setMediaMetadata(metaData)
        .setCustomCacheKey(cacheKey)
        .build()
}


// ==================== CACHE ======
private suspend fun isVp9SupportedCached(
    width: Int?, height: Int?, bitrate: Int?
): Boolean {
    // If width, height or bitrate is unknown it returns false without caching.
    if (width == null || height == null || bitrate == null) return false

    val key = "${width}x${height}_$bitrate"

    vp9SupportCache[key]?.let { return it }

    val result = isVp9Supported(width, height, bitrate)
    vp9SupportCache[key] = result

    return result
}

/**
 * Scans every VP9 decoder on the device and returns true as soon as one accepts the size and has a
 * maximum bitrate at least the given one.
 */
suspend fun isVp9Supported(width: Int, height: Int, bitrate: Int): Boolean {
    return withContext(Dispatchers.IO) {
        val mediaCodecList = MediaCodecList(MediaCodecList.ALL_CODECS)

        for (info in mediaCodecList.codecInfos) {
            if (info.isEncoder) continue
            if (!info.supportedTypes.contains(MediaFormat.MIMETYPE_VIDEO_VP9)) continue

            val caps = info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_VP9)
            val video = caps.videoCapabilities ?: continue

            val supportSize = video.isSizeSupported(width, height)
            val supportBitrate = bitrate <= video.bitrateRange.upper

            if (supportSize && supportBitrate) return@withContext true
        }

        false
    }
}


/**
 * A null height or bitrate in the quality matches any format. Example: a 720-height quality with
 * no bitrate matches every 720p format.
 */
fun formatMatchesQuality(format: Format, q: QualityItem): Boolean {
    val sameH = q.height == null || format.height == q.height
    val sameBw = q.bitrate == null || format.bitrate == q.bitrate
    return sameH && sameBw
}

/**
 * True when the URL carries one of the live markers. Otherwise true only if a quality is given
 * with any range equal to -1; without q, only the markers count.
 */
fun detectIsLive(url: String?, q: QualityItem? = null): Boolean {
    if (url == null) return false
    if (url.contains("yt_live_broadcast") || url.contains("live=1") || url.contains("noclen=1"))
        return true

    return (q?.initStart == -1 || q?.initEnd == -1 || q?.indexStart == -1 || q?.indexEnd == -1)
}

/**
 * Reads the whole master playlist and pairs each #EXT-X-STREAM-INF line with the next line not
 * starting with '#'. Example: RESOLUTION=1280x720 and BANDWIDTH=2500000 give width 1280, height
 * 720, bitrate 2500000 and label "720p". Read failures are not caught; an empty URL gives an empty
 * list.
 */
suspend fun parseHlsMasterPlaylist(url: String): List<QualityItem> = withContext(Dispatchers.IO) {

    val result = mutableListOf<QualityItem>()
    if (url.isEmpty()) return@withContext emptyList()

    val playlistUrl = URL(url)
    val lines = playlistUrl.readBytes().toString(Charsets.UTF_8).lines()

    var pendingInf: String? = null

    for (line in lines) {

        if (line.startsWith("#EXT-X-STREAM-INF")) {
            pendingInf = line
            continue
        }

        if (pendingInf != null && !line.startsWith("#")) {

            val inf = pendingInf

            // parse resolution
            val resMatch = """RESOLUTION=(\d+)x(\d+)""".toRegex().find(inf)
            val width = resMatch?.groupValues?.get(1)?.toIntOrNull()
            val height = resMatch?.groupValues?.get(2)?.toIntOrNull()

            // parse bandwidth
            val bwMatch = """BANDWIDTH=(\d+)""".toRegex().find(inf)
            val bandwidth = bwMatch?.groupValues?.get(1)?.toIntOrNull()

            val codecsMatch = """CODECS="([^"]+)"""".toRegex().find(inf)
            val codecs = codecsMatch?.groupValues?.get(1)

            val label = "${height}p"

            // variant playlist URL
            val variantUrl = URL(URL(url), line).toString()

            result.add(
                QualityItem(
                    label = label,
                    type = StreamKara.HLS,
                    url = variantUrl,
                    height = height,
                    width = width,
                    bitrate = bandwidth,
                    codec = codecs,
                    live = true            // chỉ đánh dấu LIVE
                )
            )

            pendingInf = null
        }
    }

    return@withContext result
}


/**
 * Deletes manifest files older than MAX_CACHE_AGE by modification time. Because saveMpdToCache
 * never rewrites an existing file, the age counts from the first write. A missing directory means
 * nothing to do.
 */
suspend fun cleanMpdCache(context: Context): Unit = withContext(Dispatchers.IO) {

    val baseDir = File(context.cacheDir, "mpd_cache")
    if (!baseDir.exists()) return@withContext

    val now = System.currentTimeMillis()

    // Xoá file quá 3 giờ
    baseDir.listFiles()?.forEach { file ->
        if (file.isFile) {
            val age = now - file.lastModified()
            if (age >= MAX_CACHE_AGE) {
                try {
                    file.delete()
                } catch (_: Exception) {
                }
            }
        }
    }
}

/**
 * Groups by height (null counts as 0), keeps the highest bitrate in each group and sorts by
 * height, tallest first. Example: 720p at 1M, 720p at 2M and 1080p at 3M give [1080p at 3M, 720p
 * at 2M].
 */
private fun pickHighestByRes(list: List<QualityItem>): List<QualityItem> {
    return list
        .groupBy { it.height ?: 0 }               // nhóm theo resolution
        .map { (_, group) ->
            group.maxBy { it.bitrate ?: 0 }      // giữ bitrate cao nhất trong nhóm
        }
        .sortedByDescending { it.height ?: 0 }   // sắp xếp từ 1080p -> 360p
}
