/*
 * Keeps the app's preview rows on the Android TV home screen in the TvContract provider.
 * ensureAppChannel finds a channel by display name, or creates one whose app link opens
 * PlaybackActivity, and returns its row id. addChannelProgram reads the stored channel ids from
 * the "switch_launcher_prefs" preferences. It then clears an older program with the same title
 * through deleteChannelProgram and inserts a movie program whose intent carries the video address.
 * Those ids must be saved under "channelId" and "movieId" before programs are added, because a 0
 * id makes addChannelProgram do nothing. All provider work runs on Dispatchers.IO, and failures
 * are logged rather than thrown.
 */
package com.calvera.vn.mapVoice

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.tvprovider.media.tv.ChannelLogoUtils
import androidx.tvprovider.media.tv.TvContractCompat
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

object ChannelHelper {

    /**
     * Returns the id of the first channel whose display name exactly equals channelName, or
     * inserts a new preview channel and returns that id. Any failure is logged and yields null,
     * including a null insert result that trips the !! when the id is parsed. Once a channel has
     * been created, later calls with the same name find it instead of adding a duplicate row.
     */
    suspend fun ensureAppChannel(context: Context, channelName: String): Long? =
        coroutineScope {
            withContext(Dispatchers.IO) {
                try {
                    val resolver = context.contentResolver

                    // 🔍 Check if channel already exists
                    val cursor = resolver.query(
                        TvContractCompat.Channels.CONTENT_URI,
                        arrayOf(TvContractCompat.Channels._ID, TvContractCompat.Channels.COLUMN_DISPLAY_NAME),
                        null,
                        null,
                        null
                    )

                    // First, check if it already exists
                    val existingChannelId = cursor?.use {
                        // Reads rows in order and stops at the first name match, so among
                        // duplicates the earliest row wins. A null cursor leaves existingChannelId
                        // null, and a new channel is created.
                        var foundId: Long? = null
                        while (it.moveToNext()) {
                            val id = it.getLong(0)
                            val name = it.getString(1)
                            if (name == channelName) {
                                foundId = id
                                break
                            }
                        }
                        foundId
                    }

                    if (existingChannelId != null) return@withContext existingChannelId

                    val logoUri = Uri.parse("https://cdn.example/icon/mapvoice.png")

                    // Create an intent for the app's entry
                    val intent = Intent(Intent.ACTION_VIEW)
                        .setPackage(context.packageName) // Ensure the intent targets your app
                        .setClass(context, PlaybackActivity::class.java) // Set the Activity
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // Both extras depend on the name: the "Xem tiếp" channel's link carries
                    // movie=mới, and any other channel's link carries ch=edit, so the two kinds of
                    // row get different app links.
                    val key = if (channelName=="Xem tiếp") "movie" else "ch"
                    val value = if (channelName=="Xem tiếp") "mới" else "edit"
                    intent.putExtra(key, value)
                    // URI_INTENT_SCHEME turns the whole intent, with its component and extras,
                    // into one string that fits the channel's app link column.
                    val intentUri = intent.toUri(Intent.URI_INTENT_SCHEME)

                    // Create new channel
                    val values = ContentValues().apply {
                        put(TvContractCompat.Channels.COLUMN_DISPLAY_NAME, channelName)
                        put(TvContractCompat.Channels.COLUMN_TYPE, TvContractCompat.Channels.TYPE_PREVIEW)
                        put(TvContractCompat.Channels.COLUMN_APP_LINK_INTENT_URI, intentUri)
                    }
                    val channelUri = resolver.insert(TvContractCompat.Channels.CONTENT_URI, values)
                    val channelId = ContentUris.parseId(channelUri!!)

                    // Store a logo using Context directly
                    try {
                        ChannelLogoUtils.storeChannelLogo(context, channelId, logoUri)
                    } catch (e: Exception) {
                        Log.w("ensureAppChannel", "⚠️ storeChannelLogo failed: ${e.message}")
                    }

                    // Favourite Channels
                    if (channelName =="Kênh yêu thích") {
                        // Only the "Kênh yêu thích" channel gets this browsable request; other new
                        // channels are inserted without it.
                        try {
                            TvContractCompat.requestChannelBrowsable(context, channelId)
                        } catch (e: Exception) {
                            Log.w("ensureAppChannel", "⚠️ requestChannelBrowsable failed: ${e.message}")
                        }
                    }

                    channelId
                } catch (e: Exception) {
                    Log.e("DebugLog ensureAppChannel", "❌ Failed: ${e.message}")
                    null
                }
            }
        }

    /**
     * Deletes programs in channelId whose internal provider id equals title. When channelId is the
     * saved movie channel, it also trims that channel to maxItems programs. Errors are logged and
     * swallowed, so callers cannot tell whether anything was removed.
     */
    suspend fun deleteChannelProgram(context: Context,
                                     channelId: Long,
                                     title:String,
                                     maxItems: Int = 7): Unit
    =
        withContext(Dispatchers.IO) {
            val resolver = context.contentResolver
            // Defaults to 0 when no movie channel id has been saved.
            val movieChannelId = context
                .getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)
                .getLong("movieId", 0)
            try {
                val programIds = mutableListOf<Long>()
                // No selection is passed, so every preview program the resolver returns is read
                // and then filtered here by channel and title.
                val cursor = resolver.query(
                    TvContractCompat.PreviewPrograms.CONTENT_URI,
                    arrayOf(
                        TvContractCompat.PreviewPrograms._ID,
                        TvContractCompat.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID,
                        TvContractCompat.PreviewPrograms.COLUMN_INTENT_URI,
                        TvContractCompat.PreviewPrograms.COLUMN_CHANNEL_ID
                    ),
                    null,
                    null,
                    null
                )

                cursor?.use {
                    while (it.moveToNext()) {
                        val id = it.getLong(0)
                        val internalProviderId = it.getString(1)
                        val curChannelId = it.getLong(3)

                        if(curChannelId==movieChannelId){
                            programIds.add(id)
                        }
                        if (curChannelId == channelId && internalProviderId == title) {
                            val uri = ContentUris.withAppendedId(
                                TvContractCompat.PreviewPrograms.CONTENT_URI,
                                id
                            )
                            resolver.delete(uri, null, null)
                        }
                    }
                }

                // Trim the saved movie channel down to the newest maxItems programs
                if(channelId == movieChannelId){
                    // The ascending sort puts the lowest ids first, and take(size - maxItems)
                    // deletes exactly those. For example, ids [3, 5, 8, 9, 10, 11, 12, 14, 15]
                    // with maxItems 7 delete 3 and 5 and keep the 7 highest.
                    val sortedIds = programIds.sorted()
                    if(sortedIds.size>maxItems){
                        sortedIds.take(sortedIds.size - maxItems).forEach { idItem ->
                            val uri = ContentUris.withAppendedId(
                            TvContractCompat.PreviewPrograms.CONTENT_URI,
                            idItem)
                            resolver.delete(uri, null, null)
                        }
                    }
                }

            } catch (e: Exception) {
                Log.e("DebugLog addOrReplaceProgram", "❌ Failed: ${e.message}")
            }
        }

    /**
     * Adds one movie-type program to the TV channel when provider is "TV", or to the movie channel
     * for any other provider. The title doubles as the internal provider id, which is the key
     * deleteChannelProgram matches. With delete true, an older program of the same title in that
     * channel is removed first, so the insert acts as a replace. With delete false, same-title
     * programs can pile up.
     */
    suspend fun addChannelProgram(
        context: Context,
        provider: String,
        title: String,
        desc: String,
        posterUrl: String,
        videoUrl: String,
        index: Int,
        delete: Boolean = true
    ): Unit = withContext(Dispatchers.IO) {
        try {
            val resolver = context.contentResolver
            val prefs = context.getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)
            val channelId = prefs.getLong("channelId", 0)
            val movieId = prefs.getLong("movieId", 0)
            var ch = movieId
            if (provider=="TV"){
                ch = channelId
            }
            // A 0 id means the chosen channel id was never saved, so nothing is inserted.
            if (ch ==0L) return@withContext
            if (delete==true){
                // This call uses the default maxItems of 7, so on the movie channel old programs
                // are also trimmed before the new one is inserted.
                deleteChannelProgram(context,ch,title)
            }
            // 🔹 Add new program
            val newValues = ContentValues().apply {
                put(TvContractCompat.PreviewPrograms.COLUMN_CHANNEL_ID, ch)
                put(TvContractCompat.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, title)
                put(TvContractCompat.PreviewPrograms.COLUMN_TITLE, title)
                put(TvContractCompat.PreviewPrograms.COLUMN_SHORT_DESCRIPTION, desc)
                put(TvContractCompat.PreviewPrograms.COLUMN_POSTER_ART_URI, posterUrl)
                put(TvContractCompat.PreviewPrograms.COLUMN_TYPE, TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
                // Only videoUrl is passed through Uri.encode, so its own ? and & characters cannot
                // break the query; provider and index are inserted as they are.
                put(TvContractCompat.PreviewPrograms.COLUMN_INTENT_URI,
                    "map://play?url=${Uri.encode(videoUrl)}&provider=${provider}&index=${index}")

            }

            val newUri = resolver.insert(TvContractCompat.PreviewPrograms.CONTENT_URI, newValues)
            Log.d("DebugLog addOrReplaceProgram", "✅ Added new program at $newUri")



        } catch (e: Exception) {
            Log.e("DebugLog addOrReplaceProgram", "❌ Failed: ${e.message}")
        }
    }
}

/**
 * Puts a program on the launcher: a watched [movie] (episode [index]) on the "Xem tiếp" row, or a favourite channel
 * [listChannel] (with [epg], what it shows, as its description) on the "Kênh yêu thích" row.
 */
suspend fun setupChannelApp(
    context: Context,
    movie: MovieSearch? = null,
    epg: String? = null,
    index: Int = 0,
    listChannel: Channel? = null
) {
    // When both movie and listChannel are given, both branches run and the same epg text becomes
    // each program's description. A null epg gives an empty description.
    movie?.let {
        ChannelHelper.addChannelProgram(context, it.provider, it.title, epg.orEmpty(), it.poster, it.url, index)
    }
    listChannel?.let {
        // This branch always passes provider "TV", which routes the program to the saved
        // channelId. It takes the index from the channel itself rather than from the index
        // parameter, and a null logo becomes an empty poster value.
        ChannelHelper.addChannelProgram(context, "TV", it.name, epg.orEmpty(), it.logo.orEmpty(), it.url, it.index)
    }
}
