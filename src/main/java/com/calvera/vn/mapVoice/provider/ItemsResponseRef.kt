package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference

// Jackson type token for parsing ItemsResponse
class ItemsResponseRef : TypeReference<ItemsResponse>()
