package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON of one phim.nguonc.com episode (an item's episode_url): its embed pages.
 */
data class MovieEpisodeResponseC(@JsonProperty("items") val items: List<Item>) {
    /**
     * The "embed" key has no default, so every item must carry one.
     */
    data class Item(@JsonProperty("embed") val embedUrl: String)
}
