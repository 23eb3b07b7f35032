package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.net.wifi.WifiManager
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.websocket.WebSockets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * Payload key used to notify phone after song added.
 */
const val PAYLOAD_PLAY_STATE = "payload_added"

/**
 * Global Ktor HTTP client used for WebSocket transport.
 */
val httpClient = HttpClient(OkHttp) {
    install(WebSockets) {
        pingIntervalMillis = 15_000
        // The OkHttp engine refuses any other size: Int.MAX_VALUE is the one it leaves as it is.
        maxFrameSize = Int.MAX_VALUE.toLong()
    }
}

/**
 * Builds search suggestion rows for SearchView.
 *
 * Priority:
 * 1. History
 * 2. Suggest
 *
 * Filters prefix case-insensitive and removes duplicates.
 */
fun buildSearchRows(
    history: List<String>,
    suggest: List<String>,
    query: String,
    limit: Int = 15
): List<SearchRow> {
    val q = query.trim().lowercase()
    val rows = mutableListOf<SearchRow>()

    val historyFiltered = history
        .filter { it.lowercase().startsWith(q) }

    // Suggestions already in the history are left out; the check is case-sensitive, so a history
    // entry that differs only in case stays.
    val suggestFiltered = suggest
        .filter { it.lowercase().startsWith(q) }
        .filter { !historyFiltered.contains(it) }

    historyFiltered.forEach { rows.add(SearchRow.History(it)) }
    suggestFiltered.forEach { rows.add(SearchRow.Suggest(it)) }

    // History rows come first, so when there are many they can push every suggestion past limit.
    return rows.take(limit)
}

/**
 * Builds karaoke-specific suggestion list.
 *
 * Only returns strings.
 */
fun buildKaraokeSuggest(query: String): List<String> {
    val q = query.trim()
    if (q.isEmpty()) return emptyList()

    // If user intentionally typed karaoke, don't auto suggest duplicates
    if (q.contains("karaoke", ignoreCase = true)) {
        return emptyList()
    }

    return listOf("$q karaoke")
}

/**
 * Returns the Wi-Fi gateway address as dotted IPv4,
 * or null when no DHCP info is available.
 */
fun getGatewayIp(context: Context): String? {
    val wm = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager
    val dhcp = wm.dhcpInfo ?: return null
    val g = dhcp.gateway
    // dhcpInfo.gateway packs the address little-endian, so the lowest byte is the first octet:
    // 0x0101A8C0 prints as 192.168.1.1.
    return String.format(
        "%d.%d.%d.%d",
        g and 0xff,
        g shr 8 and 0xff,
        g shr 16 and 0xff,
        g shr 24 and 0xff
    )
}

/**
 * Probes hosts of the gateway's subnet in [range] for a karaoke TV
 * answering /map/ping.
 */
suspend fun scanLanForTv(
    context: Context,
    port: Int = 8080,
    range: IntRange = 2..10,
    timeoutMs: Long = 500
): List<KaraokeDevice> = withContext(Dispatchers.IO) {

    val gw = getGatewayIp(context) ?: return@withContext emptyList()
    val base = gw.substringBeforeLast(".")

    // All probes run at once and each is capped by timeoutMs, so the scan takes about one timeout
    // rather than one per host.
    coroutineScope {
        range.map { i ->
            async {
                val ip = "$base.$i"
                try {
                    withTimeout(timeoutMs) {
                        val res = app.get("http://$ip:$port/map/ping")
                        if (res.code != 200) return@withTimeout null

                        val json = AppUtils.tryParseJson<Map<String, String>>(res.text)
                            ?: return@withTimeout null

                        val type = json["type"] ?: return@withTimeout null
                        if (type != "karaoke-tv") return@withTimeout null

                        KaraokeDevice(
                            name = json["name"] ?: "Unknown",
                            host = ip,
                            model = json["model"] ?: ""
                        )
                    }
                } catch (_: Exception) {
                    // A timeout, refused connection or bad reply only drops that host, so one dead
                    // address never fails the whole scan.
                    null
                }
            }
        }.mapNotNull { it.await() }
    }
}

suspend fun findFirstTv(
    context: Context,
    port: Int = 8080
): KaraokeDevice? {

    val devices = scanLanForTv(context, port)

    return devices.firstOrNull()
}

suspend fun findTvWithRetry(context: Context, retry: Int = 2): KaraokeDevice? {
    // retry of zero or less makes no scan and returns null.
    repeat(retry) {
        findFirstTv(context)?.let { return it }
        // The wait also follows the last failed attempt before giving up.
        delay(300)
    }
    return null
}

suspend fun connectManualIp(
    ip: String,
    port: Int = 8080
): KaraokeDevice? = withContext(Dispatchers.IO) {

    try {
        val res = app.get("http://$ip:$port/map/ping")

        // Unlike the LAN scan, the "type" field is not checked here, so any host answering 200
        // with JSON is accepted.
        if (res.code != 200) return@withContext null

        val json = AppUtils.tryParseJson<Map<String, String>>(res.text)
            ?: return@withContext null

        KaraokeDevice(
            name = json["name"] ?: "Unknown",
            host = ip,
            model = json["model"] ?: ""
        )

    } catch (e: Exception) {
        null
    }
}
