package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Keeps the generic type argument Json2Play at runtime, so Jackson can read the response into that
 * class.
 */
class Json2PlayTypeReference : TypeReference<Json2Play>()
