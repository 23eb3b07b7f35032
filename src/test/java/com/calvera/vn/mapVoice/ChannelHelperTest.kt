package com.calvera.vn.mapVoice

import android.content.Context
import android.media.tv.TvContract
import android.net.Uri
import androidx.core.content.edit
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.deletePreviewProgram
import com.calvera.vn.mapVoice.movie.savePreviewProgram
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import standin.TvProvider

@RunWith(RobolectricTestRunner::class)
class ChannelHelperTest {
    private val server = StandInServer().start()
    private val ctx = RuntimeEnvironment.getApplication()
    private val prefs = ctx.getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE)

    init {
        Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
    }

    @After
    fun stop() = server.stop()

    /** As PlayVM.preloadPlaylist does: the launcher channel, its id kept under [key]. */
    private fun launcherChannel(name: String, key: String): Long = runBlocking {
        ChannelHelper.ensureAppChannel(ctx, name)!!.also { id -> prefs.edit(commit = true) { putLong(key, id) } }
    }

    private fun programs(channelId: Long): List<Pair<String, String>> =
        ctx.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, arrayOf("title", "intent_uri"),
            "channel_id=?", arrayOf("$channelId"), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
        }

    @Test
    fun favouriteChannelGetsItsProgramAndLosesItOnRemoval() = runBlocking {
        val id = launcherChannel("Kênh yêu thích", "channelId")
        assertEquals(id, ChannelHelper.ensureAppChannel(ctx, "Kênh yêu thích"))
        assertTrue(ctx.contentResolver.openInputStream(TvContract.buildChannelLogoUri(id))!!.use { it.readBytes().isNotEmpty() })
        ctx.contentResolver.query(TvContract.buildChannelUri(id), arrayOf("app_link_intent_uri"), null, null, null)!!
            .use { it.moveToFirst(); assertTrue(it.getString(0).contains("S.ch=edit")) }

        val vtv1 = Channel("VTV1 HD", "http://tv.example/vtv1.m3u8", "http://tv.example/vtv1.png", index = 4)
        assertTrue(ChannelHelper.savePreviewProgram(ctx, vtv1))
        assertEquals(listOf("VTV1 HD" to "map://play?url=${Uri.encode(vtv1.url)}&provider=TV&index=4"), programs(id))

        assertTrue(ChannelHelper.deletePreviewProgram(ctx, id, vtv1))
        assertEquals(emptyList<Pair<String, String>>(), programs(id))
    }

    @Test
    fun watchedMovieIsOnTheContinueWatchingRowOnce() = runBlocking {
        val id = launcherChannel("Xem tiếp", "movieId")
        val movie = MovieSearch("Tiếu Lâm Tự", "https://phim.example/tieu-lam-tu", "https://img.example/t.png", provider = "KKFilm")
        setupChannelApp(ctx, movie, null, 3)
        setupChannelApp(ctx, movie, null, 5)
        assertEquals(listOf("Tiếu Lâm Tự" to "map://play?url=${Uri.encode(movie.url)}&provider=KKFilm&index=5"), programs(id))
    }
}
