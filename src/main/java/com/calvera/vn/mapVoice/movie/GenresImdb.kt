/*
 * Holds a single genre name, which Jackson fills from the JSON "name" field.
 */
package com.calvera.vn.mapVoice.movie

import com.fasterxml.jackson.annotation.JsonProperty

data class GenresImdb(
    @param:JsonProperty("name")
    var name: String? = null,
)
