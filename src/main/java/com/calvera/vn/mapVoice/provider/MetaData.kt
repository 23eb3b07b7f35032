package com.calvera.vn.mapVoice.provider

// Metadata for video
data class MetaData(
    val qualities: Map<String, List<VideoLink>>
)
