/*
 * Scrapes a streaming film site and turns its pages into search results, episode lists and
 * playable stream data. The site's domain is resolved once from a redirect, and listing pages are
 * cached by URL. A film page is parsed into one Episode per episode number. The server entries
 * behind those episodes are kept in dataEps until the next film is loaded. The top-level helpers
 * decode episode link strings, scan MPEG-TS data for packet sync, read embedded player JSON and
 * packed player scripts, and split a description into original title, year and content. The
 * interceptor rewrites headers and repairs segment responses while the video plays.
 */
package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.calvera.vn.mapVoice.movie.Episode
import com.calvera.vn.mapVoice.movie.MovieFullInfo
import com.calvera.vn.mapVoice.movie.MovieProvider
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.recommendList
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import android.util.Base64
import com.fasterxml.jackson.core.type.TypeReference
import com.calvera.vn.mapVoice.movie.getAndUnpack
import com.calvera.vn.mapVoice.movie.mapper
import org.json.JSONObject
import org.jsoup.nodes.Entities
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.math.min

/**
 * Being a singleton, its cache, episode list and domain are shared by every caller for the whole
 * process.
 */
object SieuTamFilm : MovieProvider {
    /**
     * Keyed by the full page URL and never cleared, so a listing fetched once is served from
     * memory afterwards; ioFetchBody does not use it and always refetches.
     */
    private val htmlCache = mutableMapOf<String, Document>()
    /**
     * Replaced by ioFetchBody before its emptiness checks, so it reflects the last film page
     * parsed even when that load returned no episodes.
     */
    internal var dataEps: List<EpisodeFilm> = mutableListOf()
    private var cachedMainUrl: String? = null

    /**
     * Each read blocks the calling thread through runBlocking, but after the first resolution it
     * only returns the stored value.
     */
    internal var mainUrl: String
        get() = runBlocking { getRealMainUrl() }
        set(value) {}

    // Resolves the current domain from the site's redirect, falling back to a known mirror.
    suspend fun getRealMainUrl(): String {
        // Once a value is stored, by success or by the fallback branch, no further redirect
        // request is made.
        if (cachedMainUrl != null) return cachedMainUrl!!
        return try {
            // Redirects are not followed, so the 3xx response itself is returned and its Location
            // header can be read.
            val response = app.get("https://www.sieutamphim.org", allowRedirects = false)
            val location = response.headers["Location"] ?: throw Exception("No redirect found")
            cachedMainUrl = location.removeSuffix("/")
            println("getRealMainUrl cachedMainUrl=$cachedMainUrl")
            cachedMainUrl!!
        } catch (e: Exception) {
            Log.e("DebugLog SieuTamFilm getReal", "Request failed: ${e.message}")
            // The fallback is cached as well, so a single failed lookup fixes the domain for the
            // rest of the process.
            cachedMainUrl = "https://www.sieutamphim.pro"
            "https://www.sieutamphim.pro"
        }
    }

    suspend fun getCachedDocument(url: String): Document {
        // If the fetch throws, nothing is stored for that URL and the exception reaches the
        // caller.
        return htmlCache.getOrPut(url) {
            app.get(url).document
        }
    }

    /**
     * Returns null only when the card has no poster image; a missing title or link just yields
     * empty strings.
     */
    internal fun Element.toSearchResult(): MovieSearch? {
        val title =
            selectFirst("a.plain")?.attr("aria-label") ?: select("a img").attr("alt")

        // Keeps the text before "Status:" and trims trailing dashes and spaces, e.g. "Name –
        // Status: Tập 12" gives "Name".
        val titleFilm = title.substringBefore("Status:").trimEnd('–', ' ')
        val href = select(".box-image a").attr("href")
        val poster = selectFirst(".box-image img")?.attr("src") ?: return null
        // Without "Status:" in the title, substringAfter returns the whole title, so the labels
        // and episode count are then read from the full title.
        val afterStatus = title.substringAfter("Status:")
        // The first number in the status text becomes the episode count, for example "Status: Tập 12
        // Vietsub" gives 12.
        val episodes = Regex("\\d+").find(afterStatus)?.value?.toIntOrNull()
        val isDub =
            afterStatus.lowercase().contains("tiếng") || afterStatus.lowercase()
                .contains("thuyết minh")
        val isSub =
            afterStatus.lowercase().contains("vietsub") || afterStatus.lowercase().contains("phụ đề")

        // The url packs href, title and status text separated by "@@@"
        return MovieSearch(
            titleFilm,
            "$href@@@$titleFilm@@@$afterStatus",
            poster,
            episodes = episodes,
            dubLabel = isDub,
            subLabel = isSub,
            provider = "SieuTamFilm",
        )
    }

    override suspend fun search(
        query: String,
        reset: Boolean,
    ) = ioFetch(1, 20L) {
        // Each match of the non-alphanumeric pattern in the query becomes a hyphen in the path.
        val url = "${mainUrl}/search/${query.replace(Constants.REGEX_NON_ALPHANUMERIC, "-")}"
        try {
            // Served from htmlCache, so repeating a query returns the first results without a new
            // request.
            val document = getCachedDocument(url)
            document.select("ul.list-bai-viet li.item").mapNotNull { article ->
                article.toSearchResult()
            }
        } catch (e: Exception) {
            // Rethrown, so ioFetch retries the request.
            loge("search", "Error fetching data from $url", e)
            throw e
        }
    }

    override suspend fun load(url: String) = ioFetchWithRetry(1, 20L, url)

    internal suspend fun ioFetchBody(url: String): List<Episode> {
        val episodes = mutableListOf<Episode>()
        return try {
            // The url must be the "href@@@title@@@status" string built by toSearchResult; fewer
            // parts throw and load returns an empty list.
            val title = url.split("@@@")[1]
            val href = url.split("@@@")[0]
            val data = url.split("@@@")[2]
            // Only the href part is requested; the title and status text are carried into the
            // episodes unchanged.
            val document = app.get(href).document
            val recommendations =
                document.select("ul.list-bai-viet > li").parallelMap { it.recommendationSearch() }
            dataEps = getEpisodeServer(document)
            val listServer = dataEps.map { ep ->
                decodeXorAndBase64FromUrlParam(ep.linkEmbed)
            }
            if (listServer.isEmpty()) {
                return emptyList()
            }
            // Nothing is returned unless at least one decoded server URL starts with "https", since
            // no episode would then be playable.
            val checkString = listServer.find { it.startsWith("https") }
            if (checkString == null) {
                return emptyList()
            }
            // Every server lists the same episodes; one entry per episode, loadLink gathers its servers
            dataEps.distinctBy { it.epNum }.forEachIndexed { index, info ->
                episodes.add(
                    Episode(
                        provider = "SieuTamFilm",
                        title = title,
                        data = info.epNum,
                        name = "Tập  ${info.epNum}",
                        index = index + 1,
                        label = data,
                    ),
                )
            }

            // The shared recommendation list is replaced only when episodes were built, not on the
            // early empty returns.
            recommendList = recommendations.filterNotNull()
            episodes.distinct().sortedBy { it.index }
        } catch (e: Exception) {
            // Rethrown, so ioFetchWithRetry retries the request.
            Log.e("DebugLog SieuTamFilm fun load", "Request failed: ${e.message}")
            throw e
        }
    }

    /**
     * A null result from loadLinkFetch becomes an empty list, so callers always get a list.
     */
    override suspend fun loadLink(url: String): List<StreamSource> = ioFetch(1, 15L) { loadLinkFetch(url) ?: emptyList() }

    /**
     * Unlike search, errors are swallowed here and give an empty list, so no retry happens.
     */
    suspend fun loadMainPage(tag: String) = ioFetch(1, 20L) {
        val url = "${mainUrl}$tag"
        try {
            val document = getCachedDocument(url)
            document.select("ul.list-bai-viet li.item").mapNotNull { article ->
                article.toSearchResult()
            }
        } catch (e: Exception) {
            loge("loadMainPage", "Error fetching data from $url", e)
            emptyList()
        }
    }

    override suspend fun loadInfo(url: String): MovieFullInfo? = coroutineScope { this.loadInfo(url) }

    /**
     * One interceptor handles every request of the player; each request URL is checked on its own.
     */
    override fun getVideoInterceptor(file: StreamFile): Interceptor {
        return Interceptor { chain ->
            val req = chain.request()
            val url = req.url.toString()

            // Only requests to that host get the fixed Referer and Origin; all others keep their
            // original headers.
            val modifiedRequest = if (url.contains("vevocloud.com")) {
                req.newBuilder()
                    .header("Referer", "https://vevocloud.com/")
                    .header("Origin", "https://vevocloud.com")
                    .build()
            } else {
                req
            }

            // Segments disguised as images are cleaned and served as MPEG-TS
            if (url.endsWith(".png", ignoreCase = true)) {
                // The whole body is read into memory and the status is forced to 200, whatever the
                // upstream code was.
                val originalResponse = chain.proceed(modifiedRequest)
                val cleaned = cleanTsIfNeeded(originalResponse.body.bytes())
                return@Interceptor originalResponse.newBuilder()
                    .code(200)
                    .message("OK")
                    .body(cleaned.toResponseBody("video/MP2T".toMediaType()))
                    .header("Content-Type", "video/MP2T")
                    .removeHeader("Content-Encoding")
                    .build()
            }
            // A new Response is built from scratch, so upstream headers, Content-Encoding
            // included, are lost; that is why gzip bodies are inflated here first.
            if (url.endsWith(".html")) {
                val res = chain.proceed(modifiedRequest)
                var byteData = res.body.bytes()
                if (res.header("Content-Encoding")?.equals("gzip", true) == true) {
                    byteData = ungzip(byteData)
                }
                // Content-Length is the size after decompression, matching the body actually
                // returned.
                return@Interceptor Response.Builder()
                    .code(200)
                    .message("OK")
                    .request(req)
                    .protocol(Protocol.HTTP_1_1)
                    .body(byteData.toResponseBody("video/mp2t".toMediaType()))
                    .addHeader("Content-Length", byteData.size.toString())
                    .build()
            }
            // Requests that are neither ".png" nor ".html" pass through with only the optional
            // header rewrite.
            return@Interceptor chain.proceed(modifiedRequest)
        }
    }
}

/**
 * The standard eight-byte PNG file signature.
 */
private val PNG_SIG = byteArrayOf(
    0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
)

/**
 * Returns the input unchanged when byte 0 is already the TS sync byte 0x47; otherwise it drops
 * everything before the first sync run found in the first 4096 bytes. For example, a 1000-byte
 * image prefix followed by TS packets returns the data from offset 1000. Empty input or no sync
 * found leaves the data as it is.
 */
fun cleanTsIfNeeded(src: ByteArray): ByteArray {
    // Đã là TS chuẩn (sync ở 0)
    if (src.isNotEmpty() && src[0] == 0x47.toByte()) return src

    // Một số file rác kiểu “PNG + TS” sẽ có PNG header ở đầu
    val hasPngHdr = src.size >= 8 && src.copyOfRange(0, 8).contentEquals(PNG_SIG)

    val start = findTsSync(src, scanLimit = 4096) // chỉ cần soi đầu file
    // Khi start <= 0 nghĩa là không thấy TS ở offset 0 (đã xử lý ở trên) hoặc không đủ dữ liệu
    return if ((hasPngHdr || start > 0) && start in 1 until src.size) {
        src.copyOfRange(start, src.size)
    } else {
        src
    }
}

/**
 * A sync position counts only if 0x47 also appears 188 and 376 bytes later, one per TS packet. The
 * scan stops at min(size - 564, scanLimit): a 1000-byte array checks offsets 0 to 435, and
 * anything under 565 bytes returns -1 at once.
 */
fun findTsSync(data: ByteArray, scanLimit: Int = 8192): Int {
    val limit = min(data.size - (188 * 3), scanLimit)
    var i = 0
    while (i < limit) {
        if (data[i] == 0x47.toByte() &&
            i + 188 < data.size && data[i + 188] == 0x47.toByte() &&
            i + 376 < data.size && data[i + 376] == 0x47.toByte()
        ) {
            return i
        }
        i++
    }
    return -1
}


// ===== 1) Parse server & episode list =====
@Throws(UnsupportedEncodingException::class)
fun getEpisodeServer(doc: Document) : List<EpisodeFilm>{

    val epList = mutableListOf<EpisodeFilm>()
    // Only groups that carry a data-episodes attribute are read; the server name is lowercased.
    val epsEl = doc.select("div.episodeGroup[data-episodes]")
    val pairRegex = Regex("\"([^\"]+)\"\\s*,\\s*\"([^\"]+)\"")

    epsEl.forEach {
        val server = it.attr("data-server").lowercase()
        val dataEpisodes = it.attr("data-episodes")

        if (dataEpisodes.isNotBlank()) {
            // The attribute is entity-unescaped first so the quoted pairs can be matched, e.g.
            // ["abc","1"] yields ep "abc" and code "1".
            val raw = Entities.unescape(dataEpisodes)
            pairRegex.findAll(raw).forEach { m ->
                val ep = m.groupValues[1]
                val code = m.groupValues[2]
                val link = buildEmbedUrl(ep)
                // Each pair becomes its own entry, so the same episode number appears once per
                // server.
                epList += EpisodeFilm(server = server, epNum = code, linkEp = ep, linkEmbed = link)
            }
        }
    }
    return epList
}

@Throws(UnsupportedEncodingException::class)
fun buildEmbedUrl(cipher: String): String {
    // Mỗi ký tự của 'cipher' được ép về byte (lấy 8 bit thấp của mã ký tự)
    val rawBytes = ByteArray(cipher.length) { idx ->
        (cipher[idx].code and 0xFF).toByte()
    }

    // Mã hóa Base64 (không xuống dòng)
    val b64 = Base64.encodeToString(rawBytes, Base64.NO_WRAP)

    // URL-encode (UTF-8)
    return URLEncoder.encode(b64, Charsets.UTF_8.name())
}

fun decodeXorAndBase64FromUrlParam(rawKey: String, xorKey: Int = 42): String {
    // 1) Decode %xx nếu có
    val decoded = URLDecoder.decode(rawKey, "UTF-8")

    // 2) Base64 URL-safe -> chuẩn
    var cleaned = decoded.replace('-', '+').replace('_', '/')
    // Bỏ khoảng trắng nếu có
    cleaned = cleaned.replace("\\s".toRegex(), "")

    // 3) Thêm padding '=' nếu thiếu
    val pad = (4 - (cleaned.length % 4)) % 4
    if (pad > 0) cleaned += "=".repeat(pad)

    // 4) Giải Base64
    val bytes = Base64.decode(cleaned, Base64.DEFAULT)

    // 5) XOR với key
    for (i in bytes.indices) {
        // Masking with 0xFF undoes the sign extension of negative bytes before narrowing back.
        val x = (bytes[i].toInt() xor xorKey) and 0xFF
        bytes[i] = x.toByte()
    }

    // 6) Trả về chuỗi gốc (UTF-8)
    val result =  bytes.toString(Charsets.UTF_8)

    if (result.startsWith("https://short.ink") || result.startsWith("https://short.icu")) {
        return ""
    }
    return bytes.toString(Charsets.UTF_8)
}

/**
 * Returns an empty map when the player element is missing, but missing flashvars or metadata keys
 * make the JSON calls throw.
 */
fun extractOkVideoLinks(doc: Document): Map<String, String> {
    val out = mutableMapOf<String, String>()
    val host = doc.selectFirst("div[data-module=OKVideo][data-options]") ?: return out

    // 1) Lấy thẳng giá trị data-options
    val rawJson = Entities.unescape(host.attr("data-options"))

    // 2) Parse: options.flashvars.metadata là chuỗi JSON
    val options = JSONObject(rawJson)
    val flashvars = options.getJSONObject("flashvars")
    val metaStr = flashvars.getString("metadata")
    val metadata = JSONObject(metaStr)

    // 3) Link chính HLS và DASH (lấy khoá đầu tiên có giá trị)
    listOf("hlsManifestUrl", "ondemandHls", "hls", "hlsUrl")
        .firstOrNull { metadata.optString(it).isNotBlank() }
        ?.let { out["hls"] = cleanOkUrl(metadata.optString(it)) }

    // A metadataUrl value is accepted only if it contains ".mpd"; the other keys are taken as soon
    // as they are non-blank.
    listOf("dashManifestUrl", "ondemandDash", "dash", "dashUrl", "metadataUrl")
        .firstOrNull { metadata.optString(it).isNotBlank() && (!it.contains("metadataUrl") || metadata.optString(it).contains(".mpd")) }
        ?.let { out["dash"] = cleanOkUrl(metadata.optString(it)) }

    // 4) Danh sách videos
    metadata.optJSONArray("videos")?.let { arr ->
        for (i in 0 until arr.length()) {
            val v = arr.optJSONObject(i) ?: continue
            val name = v.optString("name")
            val url  = v.optString("url")
            // Entries are keyed by video name, so a later video with the same name, or one named
            // "hls" or "dash", overwrites the earlier value.
            out[name] = cleanOkUrl(url)
        }
    }
    return out
}
/**
 * Removes escaped slashes and escaped ampersands that remain when URLs are embedded as JSON text.
 */
private fun cleanOkUrl(s: String): String =
    s.replace("\\/", "/").replace("\\u0026", "&")


suspend fun getServerHref(linkSS: String, nameServer: String): String? {
    val doc = app.get(linkSS).document
    val a = doc.select("ul.list-server-items a")
        .firstOrNull { it.text().trim() == nameServer }
    return a?.attr("href")?.takeIf { it.isNotBlank() }?.let { linkSS + it }
}

fun extractFileEval(html: Document): String? {
    // Link file cuối cùng tìm thấy sẽ được trả về
    var fileUrl: String? = null
    // Only scripts packed with the p,a,c,k,e,d function are unpacked, and of those only the ones
    // that set up the player are read further.
    for (script in html.select("script:containsData(function(p,a,c,k,e,d))")) {
        val unpacked = getAndUnpack(script.toString())
        if (!unpacked.contains("playerInstance.setup")) continue

        // The character class stops at the first ']', so the array must contain no nested
        // brackets.
        val sources = Regex("""sources\s*:\s*(\[[^\]]+\])""").find(unpacked)?.groupValues?.get(1)
            ?: continue

        val list = try {
            // Any value that is not a string makes the typed parse fail, and that script is
            // skipped.
            mapper.readValue(sources, object : TypeReference<List<Map<String, String>>>() {})
        } catch (_: Exception) { null }

        list?.forEach { item ->
            val file = item["file"] ?: return@forEach
            // Every file overwrites fileUrl, so the last source of the last matching script is
            // returned; relative paths get a fixed host prefix.
            fileUrl = if (file.startsWith("http")) file else "https://ssplay.net$file"
        }
    }
    return fileUrl
}

fun extractMovieDescription(doc: Document): Triple<String, Int?, String> {
    // Returns an empty title, a null year and empty content when the element or its description is
    // missing.
    val el = doc.selectFirst("#title-movie-information") ?: return Triple("", null, "")
    var rawDesc = el.attr("data-description").ifBlank { el.dataset()["description"] ?: "" }
    if (rawDesc.isBlank()) return Triple("", null, "")

    // 1) Giải HTML entities & strip [ ] & nháy kép
    rawDesc = Entities.unescape(rawDesc)
    // Only the text inside double quotes is kept, one line per quoted string, after the outer
    // brackets are removed.
    val quoted = Regex("\"(.*?)\"", RegexOption.DOT_MATCHES_ALL)
        .findAll(rawDesc.removePrefix("[").removeSuffix("]"))
        .map { it.groupValues[1] }
        .toList()
        .joinToString("\n") { it.trim() }

    // 2) Chuẩn hoá br về newline rồi làm sạch khoảng trắng
    var text = cleanText(
        quoted.replace(Regex("\\bbr\\b", RegexOption.IGNORE_CASE), "\n")
    )

    // 3) Tách tên gốc và năm
    val titleRegex = Regex("Tựa\\s*Gốc\\s*:?\\s*([^(]+?)\\s*\\((\\d{4})\\)")
    // For example, "Tựa Gốc: Foo (2020)" gives "Foo" and 2020; toInt cannot fail because the group
    // is exactly four digits.
    val original = titleRegex.find(text)?.groupValues?.get(1)?.trim().orEmpty()
    val year = titleRegex.find(text)?.groupValues?.get(2)?.toInt()

    // 4) Cắt bỏ phần có Tiêu Đề phim chỉ để lại phần nội dung
    val contentTag = "Nội Dung Phim:"
    // When the tag is absent, the whole cleaned text is kept as the content.
    text = text.indexOf(contentTag).let { if (it >= 0) text.substring(it + contentTag.length).trim() else text }

    return Triple(original, year, text)
}

/**
 * Collapses whitespace runs to one space and removes spaces before commas; the no-break space is
 * trimmed explicitly because \s does not match it by default in Java regex.
 */
private fun cleanText(s: String): String =
    Entities.unescape(s)
        .replace(Regex("\\s+"), " ")
        .replace(" ,", ",")
        .trim()
        .trimEnd('.', '…', ' ', '\u00A0')
