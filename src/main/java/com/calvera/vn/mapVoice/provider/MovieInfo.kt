package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The detail JSON of phim.nguonc.com (`/api/<slug>`). Categories are grouped by number, group "2"
 * holding the genres; a server's item carries its embed page and the URL of its own episode JSON.
 */
data class MovieInfo(@JsonProperty("movie") val movie: Movie) {
    /**
     * Only name is required. Every other field falls back to empty or null when absent.
     */
    data class Movie(
        @JsonProperty("name") val name: String,
        @JsonProperty("description") val description: String? = null,
        @JsonProperty("category") val category: Category = Category(),
        @JsonProperty("episodes") val episodes: List<Server> = emptyList(),
    )

    /**
     * Only group "2" is read; other category groups are not mapped here.
     */
    data class Category(@JsonProperty("2") val category2: Group = Group())

    data class Group(@JsonProperty("list") val list: List<Named> = emptyList())

    data class Named(@JsonProperty("name") val name: String)

    data class Server(
        @JsonProperty("server_name") val serverName: String,
        @JsonProperty("items") val items: List<Item> = emptyList(),
    )

    /**
     * episodeUrl falls back to "" and embedUrl to null, so an item may carry either, both or
     * neither.
     */
    data class Item(
        @JsonProperty("name") val name: String,
        @JsonProperty("episode_url") val episodeUrl: String = "",
        @JsonProperty("embed") val embedUrl: String? = null,
    )
}
