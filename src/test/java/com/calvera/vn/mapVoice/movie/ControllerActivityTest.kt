/*
 * Runs the TV program and the phone controller in one Robolectric process. Before each test the TV
 * is opened from its home screen, its started services are run, and the test waits until its 8080
 * server answers. The tests send commands by OkHttp straight to that server, or drive the phone
 * UI, which connects through the loopback address, and then read the TV queue from ClientManager.
 * Most waits use Device.pump with real time, because the server and the searches run on background
 * threads.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.calvera.vn.mapVoice.Device
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.schabi.newpipe.extractor.NewPipe
import standin.StandInServer
import java.io.File

/** The TV program and the phone program in one process; the phone reaches the TV on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ControllerActivityTest {
    /**
     * A new instance for each test, so each test gets its own StandInServer.
     */
    private val server = StandInServer().start()

    /** The TV program from its home screen, with its server on 8080. */
    @Before
    fun startTv() {
        Device.tv()
        Device.fromHome<PlaybackActivity>(R.id.television)
        // The server on 8080 is started by a service the program asks for, so it runs only after
        // runStartedServices.
        Device.runStartedServices()
        // runCatching turns refused connections during startup into failures, so the wait keeps
        // retrying until the ping succeeds or 15 s pass.
        assertTrue(Device.pump(15_000) { runCatching { get("/map/ping") }.isSuccess })
    }

    @After
    fun stop() {
        Device.close()
        // The last command outlives the TV's view model (a StateFlow): the next one would replay it.
        ClientManager._karaCommand.value = null
        server.stop()
    }

    /**
     * A body makes the request a POST, and otherwise it is a GET. use closes the response after
     * its code and body text are read.
     */
    private fun call(path: String, body: RequestBody? = null) = OkHttpClient().newCall(
        Request.Builder().url("http://127.0.0.1:8080$path").apply { body?.let { post(it) } }.build()
    ).execute().use { it.code to it.body.string() }

    private fun get(path: String) = call(path).second
    private fun command(json: String) = call("/map/command", json.toRequestBody("application/json".toMediaType())).first
    /**
     * Pending items are left out, so the queue lists only songs the TV has finished adding.
     */
    private val queue get() = ClientManager.playlistPhone.value.filter { !it.pending }.map { it.videoId }
    /**
     * Searches the first NewPipe service for "karaoke". runBlocking returns the first page of
     * results.
     */
    private fun songs() = runBlocking { SearchPagingController(NewPipe.getService(0)).search("karaoke") }

    private fun add(song: YoutubeSearch) {
        // The command is accepted with 200, but the song joins the queue asynchronously, so the
        // test waits until it is last.
        assertEquals(200, command(mapOf("command" to "add", "item" to song).toJson()))
        assertTrue(Device.pump(20_000) { queue.lastOrNull() == song.videoId })
    }

    /** Types [ip] on the connect screen that the search tab's button opens. */
    fun connect(ip: String): ControllerActivity {
        // The phone controller is the activity behind the plain launcher category.
        val activity = Device.launch<ControllerActivity>(Intent.CATEGORY_LAUNCHER).get()
        activity.findViewById<View>(R.id.btnConnect).performClick()
        Device.pump(300)
        activity.findViewById<EditText>(R.id.edtIp).run { setText(ip); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        // Success is read from the screen text. Back then closes the connect screen and returns to
        // the search tab.
        assertTrue(Device.pump(10_000) { "Đã kết nối" in Device.screen(activity.window.decorView) })
        activity.onBackPressedDispatcher.onBackPressed()
        return activity
    }

    @Test
    fun theConnectScreenClosedWithBackStaysClosedWhenThePhoneScreenIsRecreated() {
        val phone = Device.launch<ControllerActivity>(Intent.CATEGORY_LAUNCHER)
        phone.get().findViewById<View>(R.id.btnConnect).performClick()
        Device.pump(300)
        phone.get().onBackPressedDispatcher.onBackPressed()
        Device.pump(300)
        // recreate rebuilds the activity from saved state, and the connect screen closed before
        // must not come back.
        phone.recreate()
        Device.pump(300)
        assertNull(phone.get().supportFragmentManager.findFragmentByTag("ConnectFragment"))
    }

    @Test
    fun phoneConnectsByTypedIpAndShowsTheTvQueue() {
        val song = songs()[0]
        add(song)
        val activity = connect("127.0.0.1")
        // Tab 1 shows the TV queue, where the added song and its now-playing label must appear.
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        assertTrue(Device.pump(10_000) {
            Device.screen(activity.window.decorView).let { song.title in it && "Đang phát" in it }
        })
    }

    @Test
    fun eachCommandChangesTheTvQueueAndBadOnesGetTheRouteAnswer() {
        // Destructuring takes the first two results and throws if the search gives fewer.
        val (a, b) = songs()
        add(a)
        add(b)
        assertEquals(listOf(a.videoId, b.videoId), queue)
        // With two songs, moving from 0 to 1 swaps them.
        assertEquals(200, command("""{"command":"move","from":0,"to":1}"""))
        assertTrue(Device.pump(5_000) { queue == listOf(b.videoId, a.videoId) })
        assertEquals(200, command("""{"command":"playIndex","videoId":"${b.videoId}"}"""))
        assertTrue(Device.pump(5_000) { ClientManager.playlistState.value.currentId == b.videoId })
        assertEquals(200, command("""{"command":"remove","videoId":"${a.videoId}"}"""))
        assertTrue(Device.pump(5_000) { queue == listOf(b.videoId) })
        // "sing" is answered 200, and "{" is rejected with 400. After a short pump the queue is
        // still unchanged.
        assertEquals(200, command("""{"command":"sing"}"""))
        assertEquals(400, command("{"))
        Device.pump(500)
        assertEquals(listOf(b.videoId), queue)
        assertEquals(200, command("""{"command":"clear"}"""))
        assertTrue(Device.pump(5_000) { queue.isEmpty() })

        val profile = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", "Tester").build()
        // The reply reports hasAvatar false because no avatar part was sent.
        assertEquals(200 to """{"status":"ok","username":"Tester","hasAvatar":false}""", call("/map/profile", profile))
        assertEquals("Tester", ClientManager.profilePhone.value?.username)
        val blank = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("username", " ").build()
        // A blank username is rejected, and the name saved before stays in profile/username.txt.
        assertEquals(400, call("/map/profile", blank).first)
        assertEquals("Tester", File(Device.app.filesDir, "profile/username.txt").readText())
    }

    @Test
    fun phoneSearchPagesOnAndQueuesTheChosenSongOnTheTv() {
        val activity = connect("127.0.0.1")
        activity.findViewById<EditText>(R.id.edtSearch).run { setText("karaoke"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val list = activity.findViewById<RecyclerView>(R.id.rvYoutube)
        assertTrue(Device.pump(10_000) { list.childCount > 0 })
        // Scrolling to the last row loads the next page, and the test then expects four items in
        // all.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(Device.pump(10_000) { list.adapter!!.itemCount == 4 })
        list.scrollToPosition(3)
        Device.pump(300)
        val song = (list.adapter as YoutubeSearchAdapter).currentList[3]
        val row = list.findViewHolderForAdapterPosition(3)!!.itemView
        // The thumbnail is clicked before the row's playlist_add button, which queues the song on
        // the TV.
        row.findViewById<View>(R.id.imgThumbnail).performClick()
        row.findViewById<View>(R.id.playlist_add).performClick()
        // The queue must hold exactly this song, so nothing else was queued along the way.
        assertTrue(Device.pump(20_000) { queue == listOf(song.videoId) })
        assertTrue(activity.getString(R.string.addPlaylist) in Device.screen(activity.window.decorView))
    }

    @Test
    fun dragInThePlaylistMovesTheSongOnTheTv() {
        val (a, b) = songs()
        add(a)
        add(b)
        val activity = connect("127.0.0.1")
        activity.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        assertTrue(Device.pump(10_000) { activity.findViewById<RecyclerView?>(R.id.rvHistory)?.childCount == 2 })
        val list = activity.findViewById<RecyclerView>(R.id.rvHistory)
        val row = list.getChildAt(0)
        // Each touch is followed by a 100 ms pump, so the looper handles it before the next one.
        fun touch(action: Int, y: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0))
            Device.pump(100)
        }
        // Touch down at mid-row, and the long click starts the drag. The moves go to 1.7 and 1.8
        // row heights, inside the second row, and the release follows there.
        touch(MotionEvent.ACTION_DOWN, row.height * 0.5f)
        row.performLongClick()
        touch(MotionEvent.ACTION_MOVE, row.height * 1.7f)
        touch(MotionEvent.ACTION_MOVE, row.height * 1.8f)
        touch(MotionEvent.ACTION_UP, row.height * 1.8f)
        // The drop sends a move to the TV, which reverses the two songs.
        assertTrue(Device.pump(10_000) { queue == listOf(b.videoId, a.videoId) })
    }
}
