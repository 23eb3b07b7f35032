package com.calvera.vn.mapVoice.provider

/**
 * All fields are nullable; callers must handle each one being absent.
 */
data class StreamParseResult(

    val streamUrl: String?,        // có thể null
    val videoHash: String?,        // có thể null
    val oneTimeToken: String?   // có thể null

)
