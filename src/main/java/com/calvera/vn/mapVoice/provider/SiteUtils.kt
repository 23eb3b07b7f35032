package com.calvera.vn.mapVoice.provider

import android.util.Log
import java.net.URLEncoder

object Constants {
    /** A run of characters that are neither letters nor digits (in any script). */
    val REGEX_NON_ALPHANUMERIC = Regex("[^\\p{L}\\p{N}]+")
}

/** Logs an error of a source under "DebugLog <tag>". */
fun loge(tag: String, msg: String, e: Throwable? = null) {
    // Every source's errors share the "DebugLog " prefix, so one log filter shows them all.
    Log.e("DebugLog $tag", msg, e)
}

/** The text encoded for a URL's query (UTF-8, spaces as "+"). */
fun String.encodeUri(): String = URLEncoder.encode(this, "UTF-8")
