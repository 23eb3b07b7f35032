package com.calvera.vn.mapVoice

import android.content.Context
import android.content.Intent
import android.media.tv.TvContract
import android.net.Uri
import androidx.core.content.edit
import com.calvera.vn.mapVoice.movie.MovieSearch
import com.calvera.vn.mapVoice.movie.PlaybackActivity
import com.calvera.vn.mapVoice.movie.PlaybackRequest
import com.calvera.vn.mapVoice.movie.extractRequest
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
    /**
     * Each test instance starts its own server and stops it in stop().
     */
    private val server = StandInServer().start()
    private val ctx = RuntimeEnvironment.getApplication()

    init {
        // The TV provider is registered under TvContract's authority, so the channel calls below
        // write to it.
        Robolectric.setupContentProvider(TvProvider::class.java, TvContract.AUTHORITY)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun launcherChannelIsMadeOnceWithItsLogoAndAppLink() = runBlocking {
        val id = ChannelHelper.ensureAppChannel(ctx, "Kênh yêu thích")!!
        // A second call with the same name returns the same channel instead of making another.
        assertEquals(id, ChannelHelper.ensureAppChannel(ctx, "Kênh yêu thích"))
        assertTrue(ctx.contentResolver.openInputStream(TvContract.buildChannelLogoUri(id))!!.use { it.readBytes().isNotEmpty() })
        ctx.contentResolver.query(TvContract.buildChannelUri(id), arrayOf("app_link_intent_uri"), null, null, null)!!
            .use { it.moveToFirst(); assertTrue(it.getString(0).contains("S.ch=edit")) }
    }

    @Test
    fun watchedMovieIsOnTheContinueWatchingRowOnceAndItsLinkOpensPlayback(): Unit = runBlocking {
        // As PlayVM.preloadPlaylist does: the row's channel, its id kept in the settings.
        val id = ChannelHelper.ensureAppChannel(ctx, "Xem tiếp")!!
        // commit = true writes the id before setupChannelApp reads it.
        ctx.getSharedPreferences("switch_launcher_prefs", Context.MODE_PRIVATE).edit(commit = true) { putLong("movieId", id) }
        val movie = MovieSearch("Tiếu Lâm Tự", "https://phimapi.com/phim/tieu-lam-tu", "https://img.example/t.png", provider = "KKFilm")
        setupChannelApp(ctx, movie, null, 3)
        // A second call for the same movie leaves a single row, and it carries the later index 5.
        setupChannelApp(ctx, movie, null, 5)
        val links = ctx.contentResolver.query(TvContract.PreviewPrograms.CONTENT_URI, arrayOf("title", "intent_uri"),
            "channel_id=?", arrayOf("$id"), null)!!.use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
        }
        // The movie URL is Uri-encoded inside the link's url parameter.
        assertEquals(listOf("Tiếu Lâm Tự" to "map://play?url=${Uri.encode(movie.url)}&provider=KKFilm&index=5"), links)

        val link = Intent.parseUri(links.single().second, Intent.URI_INTENT_SCHEME).setPackage(ctx.packageName)
        assertEquals(PlaybackActivity::class.java.name, ctx.packageManager.queryIntentActivities(link, 0).single().activityInfo.name)
        assertEquals(PlaybackRequest.Link(movie.url, "KKFilm", 5), extractRequest(link))
        // The player and server state are reset before the activity opens.
        Device.tv()
        val controller = Robolectric.buildActivity(PlaybackActivity::class.java, link.setClass(ctx, PlaybackActivity::class.java)).setup()
        val activity = controller.get()
        // The link's index 5 shows up as playingAbsIdx 4.
        assertTrue(Device.pump(15_000) { activity.vm.playingAbsIdx.value == 4 && activity.player.currentMediaItem != null })
        // The media has to come from the test server, not from the movie's site.
        assertTrue(activity.player.currentMediaItem!!.mediaId.startsWith(server.base))
        activity.finish()
        // The activity is torn down so the shared player is released before later tests.
        controller.pause().stop().destroy()
    }
}
