package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The detail JSON of phimapi.com and ophim1.com (`/phim/<slug>`): the movie and its servers, each
 * server listing its episodes with their m3u8 links.
 */
data class MovieResponse(
    @JsonProperty("movie") val movie: Movie,
    @JsonProperty("episodes") val episodes: List<Server> = emptyList(),
) {
    /**
     * Only name is required. content falls back to "", and year and time to null.
     */
    data class Movie(
        @JsonProperty("name") val name: String,
        @JsonProperty("content") val content: String = "",
        @JsonProperty("category") val categories: List<Named> = emptyList(),
        @JsonProperty("country") val country: List<Named> = emptyList(),
        @JsonProperty("year") val publishYear: Int? = null,
        @JsonProperty("time") val time: String? = null,
    )

    data class Named(@JsonProperty("name") val name: String)

    data class Server(
        @JsonProperty("server_name") val serverName: String,
        @JsonProperty("server_data") val serverData: List<ServerData> = emptyList(),
    )

    /**
     * Both name and link_m3u8 are required on every episode.
     */
    data class ServerData(
        @JsonProperty("name") val name: String,
        @JsonProperty("link_m3u8") val linkM3u8: String,
    )
}
