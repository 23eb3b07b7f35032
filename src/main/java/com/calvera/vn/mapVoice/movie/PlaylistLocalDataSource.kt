/*
 * Keeps two playlists, a main list and a user list, as files in the app's external files
 * directory. Each list has its raw M3U text, a JSON cache of its parsed channels and a JSON cache
 * of its selected channels. The user flag, kept in SharedPreferences, decides which list's files
 * every save and load reads or writes, so setHomeList must run before calls that should target the
 * other list. All of this I/O runs on the IO dispatcher and logs and swallows exceptions, and
 * loads then return an empty list.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.util.Log
import androidx.core.content.edit
import com.calvera.vn.mapVoice.Channel
import com.calvera.vn.mapVoice.M3uParser
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import com.calvera.vn.mapVoice.isFilePlaylistExpired
import com.calvera.vn.mapVoice.syncChannelUrlByLogo
import com.calvera.vn.mapVoice.vietplayUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class PlaylistLocalDataSource(private val context: Context){
    private val pref = context.getSharedPreferences("channels", Context.MODE_PRIVATE)
    /**
     * Read once at construction: false selects the main-list files and true the user-list files;
     * later changes come only through setHomeList.
     */
    private var user: Boolean = pref.getBoolean("isListUser", false);

    private val folder = context.getExternalFilesDir(null)
    private fun getPlaylistFile(file: String): File {
        return File(folder, file)
    }

    private val groupFile = getPlaylistFile("group_list.txt")//danh sách chính dạng m3u
    private val userFile = getPlaylistFile("user_list.txt")//danh sách của người dùng dạng m3u
    private val groupJson = getPlaylistFile("group_cache.json")//thuộc danh sách chính
    private val userJson = getPlaylistFile("user_cache.json")//thuộc danh sách của người dùng
    private val selectedJson = getPlaylistFile("selected_cache.json")//kênh đã chọn của danh sách chính
    private val userSelectedJson = getPlaylistFile("user_selected_cache.json")//kênh đã chọn của người dùng

    @Volatile
    private var syncing = false

    /**
     * Returns at once while another sync is running; the finally block clears the flag so that a
     * failed sync does not block later ones.
     */
    suspend fun syncGroupListSafe() {
        if (syncing) return
        syncing = true
        try {
            syncGroupList()
        } finally {
            syncing = false
        }
    }

    private suspend fun syncGroupList(): Unit = withContext(Dispatchers.IO) {
        try {
            // Does nothing unless isFilePlaylistExpired reports the stored main M3U file as
            // expired.
            if (!isFilePlaylistExpired(groupFile, 6)) return@withContext
            val server = M3uParser.parse(groupFile.readText(), true).channels
            val text = downloadPlaylist(vietplayUrl) ?: return@withContext
            val newServer = M3uParser.parse(text, true).channels
            // Merges the freshly downloaded channels into the stored ones by logo; the JSON cache
            // is rewritten only when the merged list is not equal to the stored list, and the M3U
            // file itself is left as it is.
            val updated = syncChannelUrlByLogo(server, newServer)
            if (updated != server) {
                groupJson.writeText(updated.toJson())
            }
        } catch (e: Exception) {
            Log.e("DebugLog", "syncGroupList error: ${e.message}")
        }
    }

    suspend fun savePlaylist(text: String) =
        withContext(Dispatchers.IO) {
            try {
                // savePlaylist overwrites the whole M3U file of the list the flag currently
                // selects.
                val file = if (!user) groupFile else userFile
                file.writeText(text, Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("DebugLog", "savePlaylist error: ${e.message}")
            }
        }

    suspend fun saveSelectedChannels(list: List<Channel>) =
        withContext(Dispatchers.IO) {
            try {
                val file = if (!user) selectedJson else userSelectedJson
                file.writeText(list.toJson(), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("DebugLog", "saveSelectedChannels error: ${e.message}")
            }
        }

    suspend fun loadSelectedChannels(): List<Channel> =
        withContext(Dispatchers.IO) {
            try {
                val file = if (!user) selectedJson else userSelectedJson
                // A missing file throws and lands in the catch, and JSON that tryParseJson cannot
                // parse falls back to an empty list.
                AppUtils.tryParseJson<List<Channel>>(file.readText(Charsets.UTF_8)) ?: emptyList()
            } catch (e: Exception) {
                Log.e("DebugLog", "loadSelectedChannels error: ${e.message}")
                emptyList()
            }
        }

    suspend fun saveServerList(list: List<Channel>) =
        withContext(Dispatchers.IO) {
            try {
                val file = if (!user) groupJson else userJson
                file.writeText(list.toJson(), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("DebugLog", "saveServerList error: ${e.message}")
            }
        }

    suspend fun loadServerList(): List<Channel> =
        withContext(Dispatchers.IO) {
            try {
                val file = if (!user) groupJson else userJson
                AppUtils.tryParseJson<List<Channel>>(file.readText(Charsets.UTF_8)) ?: emptyList()
            } catch (e: Exception) {
                Log.e("DebugLog", "loadServerList error: ${e.message}")
                emptyList()
            }
        }

    /**
     * True only when the URL text is absent from the main M3U file and present in the user M3U
     * file; any read failure, such as a missing file, gives false.
     */
    private fun findServerList(url: String): Boolean {
        return try {
            if(groupFile.readText().contains(url)) false
            else userFile.readText().contains(url)
        } catch (e: Exception) {
            Log.e("DebugLog", "findServerList error: ${e.message}")
            false
        }
    }

    fun setHomeList(url: String){
        if(url  == "server"){
            pref.edit {
                putBoolean("isListUser", false)
            }
            user = false
            return
        }
        if(url  == "user"){
            pref.edit {
                putBoolean("isListUser", true)
            }
            user = true
            return
        }
        // An https URL switches the in-memory flag without persisting it, so the next construction
        // goes back to the stored choice; any other string changes nothing.
        if(url.startsWith("https")){
            user = findServerList(url)
            return
        }
    }
    /**
     * Returns null for a blank URL, a thrown request, a non-successful response or any other
     * exception, so callers only need to check for null.
     */
    suspend fun downloadPlaylist(url: String): String? = withContext(Dispatchers.IO) {
        if (url.isBlank()) return@withContext null
        try {
            val response = try {
                app.get(url, timeout = 10)
            } catch (_: Exception) {
                null
            }
            if (response?.isSuccessful == true) {
                return@withContext response.text
            }
            null
        } catch (_: Exception) {
            null
        }
    }
}
