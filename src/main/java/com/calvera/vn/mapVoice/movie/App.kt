package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.lagradost.nicehttp.Requests
import com.lagradost.nicehttp.ResponseParser
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import okhttp3.OkHttpClient

/** Jackson with the Kotlin module; fields a site sends beyond the model are skipped. */
val mapper: ObjectMapper = jacksonObjectMapper()
    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

/** The HTTP client of the movie sources, the playlists and the phone, parsing JSON answers with [mapper]. */
val app = Requests(
    baseClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build(),
    defaultHeaders = mapOf("User-Agent" to UA_ANDROID_TV),
    responseParser = object : ResponseParser {
        // Throws on malformed JSON; unknown fields are accepted because of the mapper setting.
        override fun <T : Any> parse(text: String, kClass: KClass<T>): T = mapper.readValue(text, kClass.java)

        // Every parse error becomes null, not only a shape mismatch; checkUpdate treats null as no
        // answer.
        override fun <T : Any> parseSafe(text: String, kClass: KClass<T>): T? =
            try {
                parse(text, kClass)
            } catch (e: Exception) {
                null
            }

        override fun writeValueAsString(obj: Any): String = mapper.writeValueAsString(obj)
    }
)
