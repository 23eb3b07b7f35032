package com.calvera.vn.mapVoice.movie

/**
 * Identifies one reachable host; host is what the client connects to.
 */
data class KaraokeDevice(
    val name: String,   // Tên hiển thị (thường là tên điện thoại)
    val host: String,   // Địa chỉ IP để kết nối (ví dụ: 192.168.1.10)
    val model: String   // Model điện thoại (ví dụ: SM-S928B)
)
