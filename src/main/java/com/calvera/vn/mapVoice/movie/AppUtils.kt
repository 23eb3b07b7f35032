package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.module.kotlin.readValue
import java.io.Reader

object AppUtils {
    /**
     * Chuyển Object thành String (JSON) - Dùng cho cả Kotlin và Java
     */
    fun Any.toJson(): String {
        // A String is returned as-is rather than serialized, so passing an already-encoded JSON
        // string does not get wrapped in quotes.
        return when (this) {
            is String -> this
            else -> mapper.writeValueAsString(this)
        }
    }

    /**
     * Kotlin sẽ dùng cái này (vì hỗ trợ reified)
     */
    inline fun <reified T> parseJson(value: String): T {
        // Reified T keeps generic arguments such as List<Channel> at runtime, which a plain Class
        // cannot carry.
        return mapper.readValue<T>(value)
    }

    /**
     * Java sẽ dùng cái này.
     * Lưu ý: Với generics, Java cần truyền kèm Class hoặc TypeReference.
     */
    fun <T> parseJson(reader: Reader, valueType: Class<T>): T {
        return mapper.readValue(reader, valueType)
    }

    /**
     * Nếu cần parse String ra Object tùy ý
     */
    inline fun <reified T> tryParseJson(value: String?): T? {
        // Null input and any parse failure both yield null, so callers cannot tell missing data
        // from malformed data.
        value ?: return null
        return try {
            parseJson<T>(value)
        } catch (_: Exception) {
            null
        }
    }
}
