package com.calvera.vn.mapVoice.provider

import com.fasterxml.jackson.core.type.TypeReference

// Jackson type token for parsing Json2Items
class Json2ItemsRef : TypeReference<Json2Items>()
