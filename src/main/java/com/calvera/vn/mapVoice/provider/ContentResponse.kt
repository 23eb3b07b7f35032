/*
 * Binds a content JSON object with snake_case keys to nullable properties through Jackson. Every
 * field defaults to null, so a missing key leaves its property null and unknown keys are skipped.
 */
package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class ContentResponse (
    @JsonProperty("id") var id: String? = null,
	@JsonProperty("title") var title: String? = null,
	@JsonProperty("long_description") var longDescription: String? = null,
	@JsonProperty("resolution") var resolution: Int? = null,
	@JsonProperty("runtime") var runtime: Int? = null,
	@JsonProperty("is_trailer") var isTrailer: Int? = null,
	@JsonProperty("release_year") var releaseYear: Int? = null,
	@JsonProperty("avg_rate") var avgRate: Int? = null,
	@JsonProperty("total_rate") var totalRate: Int? = null,
	@JsonProperty("episode") var episode: Int? = null,
	@JsonProperty("current_episode") var currentEpisode: String? = null,
	@JsonProperty("tags") var tags: ArrayList<Tags>? = null,
	@JsonProperty("cast_str") var castStr: String? = null
)
