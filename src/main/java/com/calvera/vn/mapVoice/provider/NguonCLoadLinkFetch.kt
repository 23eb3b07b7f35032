package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.StreamFile
import com.calvera.vn.mapVoice.movie.StreamSource
import com.calvera.vn.mapVoice.movie.StreamType
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

class NguonCLoadLinkFetch(
     private val retries:Int,
     private val timeoutSec:Long,
     private val url:String
) {

    /**
     * Makes retries + 1 attempts. With retries = 2, waits are 300 ms, then 600 ms, and there is no
     * wait after the last attempt.
     */
    suspend fun fetch(): List<StreamSource> {
        var lastErr: Throwable? = null
        repeat(retries + 1) { attempt ->
            try {
                return withTimeout(timeoutSec.toDuration(DurationUnit.SECONDS)) {
                    nguonCLoadLinkBody(url)
                }
            } catch (e: CancellationException) {
                // A timed-out attempt is retried like a failed one; any other cancellation is passed on.
                if (e is TimeoutCancellationException) lastErr = e else throw e
            } catch (t: Throwable) {
                lastErr = t
                if (attempt < retries) delay(300L * (attempt + 1))
            }
        }
        // The fallback applies only when no attempt ran, for example when retries is negative.
        throw lastErr ?: IllegalStateException("ioFetch failed")
    }

    // The embed page's player data names the playlist; the page is sent as its referer.
    private suspend fun nguonCLoadLinkBody(url: String): List<StreamSource> {
        val stream = extractStreamUrl(url) ?: return emptyList()
        return listOf(StreamSource("NguonC", StreamFile(stream, StreamType.HLS, headers = mapOf("referer" to url))))
    }

}
