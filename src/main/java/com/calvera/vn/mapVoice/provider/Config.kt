package com.calvera.vn.mapVoice.provider

/** The Dailymotion embed page's window.__PLAYER_CONFIG__, as far as getLinkDaily reads it. */
data class Config(
    val dmInternalData: InternalData,
    val context: Context
) {
    /**
     * Only the embedder is read from the config's context object.
     */
    data class Context(val embedder: String)
}
