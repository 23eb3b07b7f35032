package com.calvera.vn.mapVoice.movie

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookies are kept in memory only and are lost when this jar is dropped.
 */
class MemCookieJar : CookieJar {

    private val store = ConcurrentHashMap<String, MutableList<Cookie>>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (cookies.isEmpty()) return

        // Buckets are keyed by request host, but lookups scan every bucket and match by cookie
        // domain instead.
        val key = url.host
        // Calls run on several dispatcher threads: a bucket is read while others write it, and
        // each replacement below is made whole before another starts.
        val bucket = store.getOrPut(key) { CopyOnWriteArrayList() }

        synchronized(bucket) {
            cookies.forEach { newCookie ->
                // A cookie with the same name, domain and path replaces the stored one
                bucket.removeIf { it.name == newCookie.name && it.domain == newCookie.domain && it.path == newCookie.path }
                bucket += newCookie
            }
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.host
        val path = url.encodedPath
        val schemeIsHttps = url.isHttps
        // An empty path prefix or an exact host both match; expired cookies are filtered here but
        // never removed from the store.
        return store.values
            .flatten()
            .filter { c ->
                domainMatches(host, c.domain) &&
                        path.startsWith(c.path) &&
                        (!c.secure || schemeIsHttps) &&
                        !c.hasExpired()
            }
    }

    fun domainMatches(host: String, cookieDomain: String): Boolean {
        // A leading dot is ignored, so ".example.com" matches "example.com" and "a.example.com"
        // but not "badexample.com".
        val cd = cookieDomain.removePrefix(".")
        return host == cd || host.endsWith(".$cd")
    }

    fun Cookie.hasExpired(): Boolean {
        val exp = this.expiresAt
        // Long.MAX_VALUE marks a cookie with no expiry, which never expires here.
        return (exp != Long.MAX_VALUE && System.currentTimeMillis() > exp)
    }

    /**
     * Each list is copied, so callers can read it while responses keep adding cookies.
     */
    fun snapshot(): Map<String, List<Cookie>> =
        store.mapValues { (_, v) -> v.toList() }
}
