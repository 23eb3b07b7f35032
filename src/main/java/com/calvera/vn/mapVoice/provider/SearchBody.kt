package com.calvera.vn.mapVoice.provider

import android.util.Log
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.queryMain

suspend fun searchBody(query: String): List<MovieSearch>? {
    try {

        val jsonTxt = if (queryMain.any { it==query }) { // Nếu là từ khoá chính
            YanHH3D.loadMainPage(query) // tải danh sách phim
        } else { // Nếu không là từ khoá chính thì search
            val url = "${YanHH3D.mainUrl}search?keysearch=" + query.replace(" ", "+")
            val doc = YanHH3D.getCachedDocument(url)
            val div = doc.select(".flw-item")
            val items = div.parallelMap { with(YanHH3D) { it.toSearchResult() } }
            items
        }

        val keys = HashSet<String>() // lọc trùng theo url sau khi có kết quả
        // Keeps only the first item for each url: HashSet.add returns false on a repeat, so later
        // duplicates are dropped while order is kept.
        val result = jsonTxt?.filter { item ->
            keys.add(item.url)
        }

        return result
    } catch (e: Exception) {
        Log.e("DebugLog YanHH3D","Request failed: ${e.message}")
        throw e
    }
}
