package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Keeps the generic type argument PlayResponse at runtime, so Jackson can read the response into that
 * class.
 */
class PlayResponseTypeReference : TypeReference<PlayResponse>()
