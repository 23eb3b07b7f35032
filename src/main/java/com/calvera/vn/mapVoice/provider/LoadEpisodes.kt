package com.calvera.vn.mapVoice.provider
