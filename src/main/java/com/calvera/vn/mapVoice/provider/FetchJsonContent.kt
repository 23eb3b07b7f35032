package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference
import com.calvera.vn.mapVoice.movie.app
import com.calvera.vn.mapVoice.movie.mapper

/**
 * Returns null when the response has no body or its JSON does not parse into ContentResponse; no
 * parse error reaches the caller.
 */
internal suspend fun fetchJsonContent(url: String): ContentResponse? {
    val text = app.get(url).text
    return try {
        text?.let { mapper.readValue(it, object : TypeReference<ContentResponse>() {}) }
    } catch (e: Exception) {
        null
    }
}
