/*
 * Maps one item from a JSON payload, including nested Images and Seo objects, into mutable
 * nullable fields.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unrecognized keys are ignored, and every field has a default, so a missing key keeps its
 * default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Items(
    @JsonProperty("id") var id: String? = null,
    @JsonProperty("group_id") var groupId: String? = null,
    @JsonProperty("type") var type: Int? = null,
    @JsonProperty("title") var title: String? = null,
    @JsonProperty("short_description") var shortDescription: String? = null,
    @JsonProperty("genre") var genre: String? = null,
    @JsonProperty("resolution") var resolution: Int? = null,
    @JsonProperty("images") var images: Images? = Images(),
    @JsonProperty("avg_rate") var avgRate: Int? = null,
    @JsonProperty("is_premium") var isPremium: Int? = null,
    @JsonProperty("episode") var episode: Int? = null,
    @JsonProperty("current_episode") var currentEpisode: String? = null,
    @JsonProperty("label_subtitle_audio") var labelSubtitleAudio: String? = null,
    @JsonProperty("runtime") var runtime: Int? = null,
    @JsonProperty("season_name") var seasonName: String? = null,
    @JsonProperty("player_logo_4k") var playerLogo4k: String? = null,
    @JsonProperty("release_year") var releaseYear: Int? = null,
    @JsonProperty("seo") var seo: Seo? = Seo(),
)
