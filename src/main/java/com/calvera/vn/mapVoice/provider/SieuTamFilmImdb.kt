/*
 * Passes a title, type and optional year to ImdbPro.readLink for lookup.
 */
package com.calvera.vn.mapVoice.provider

import com.calvera.vn.mapVoice.movie.ImdbPro
import com.calvera.vn.mapVoice.movie.LazyImdb

internal suspend fun loadImdb(name: String, type: String, year: Int?): LazyImdb? {
    return ImdbPro.readLink(name, type, year)
}
