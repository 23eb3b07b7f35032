package com.calvera.vn.mapVoice.movie

/** Cấu hình DRM. */
data class DrmConfig(
    val scheme: String,
    val licenseUrl: String,
    val requestHeaders: Map<String, String> = emptyMap(),
)
