/*
 * Carries an optional runtime that Jackson binds from the JSON "runtime" property.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonProperty

data class LastEpisodeToAirImdb(
    @param:JsonProperty("runtime") var runtime: Int? = null,
)
