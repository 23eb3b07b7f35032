/*
 * Shows a focusable list of the player's zoom button, stream servers and video qualities, and
 * applies whichever one the user picks. Rows come from two sources: the server list in the
 * activity-scoped PlayVM and the video tracks of the shared player. rebuildRowsAsync reads the
 * tracks on the main thread, builds rows on a background dispatcher and swaps them into
 * VarAdapter. The adapter holds the playing server name and the zoom label as extra state, and
 * marks rows by comparing those strings with row titles. A server pick updates
 * vm.currentServerName and forwards the stream to the activity, while a quality pick sets a video
 * override on the player's DefaultTrackSelector.
 */
package com.calvera.vn.mapVoice.movie

import com.calvera.vn.mapVoice.movie.AppUtils.toJson
import android.content.Context
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * Panel chọn server và (khi hỗ trợ) quality cho player.
 */
@UnstableApi
class VariantsPanelFragment : Fragment() {

    /**
     * Plain holder with no cached fields; onBindViewHolder finds the child views by id every time.
     */
    private class VaVH(v: View) : RecyclerView.ViewHolder(v)

    /**
     * Scoped to the activity, so the activity and other fragments using the same factory see the
     * same flows.
     */
    private val vm : PlayVM by activityViewModels {
        PlayVMFactory(requireActivity().application)
    }

    private lateinit var list: RecyclerView
    /**
     * Holds the last non-empty server list from vm.variants. An empty emission only shows a
     * placeholder row and keeps the old value, so a later rebuild, for example after a track
     * change, lists the previous servers again.
     */
    private var servers: List<StreamSource> = emptyList()

    /**
     * Created with the fragment rather than the view, so it keeps its rows and state across view
     * recreation. The zoom callback does nothing unless the activity implements showZoomListener.
     */
    internal val adapter = VarAdapter(
        mutableListOf(),
        onClick = { row -> handlePick(row) },
        onZoomButtonClick = { (activity as? showZoomListener)?.showZoomControl() }
    )

    /**
     * Posting waits for pending layout so holders exist. It must not run before onCreateView,
     * because list is lateinit.
     */
    fun requestInitialFocus() {
        list.post { focusFirstFocusable() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // list programmatically so we can set focusability and data
        list = RecyclerView(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutManager = LinearLayoutManager(requireContext())
            // Safe to fix because the view is MATCH_PARENT and its size never depends on how many
            // rows it holds.
            setHasFixedSize(true)
            adapter = this@VariantsPanelFragment.adapter

            // add side space for focus ring
            val sidePx = (8 * resources.displayMetrics.density).toInt()
            setPadding(sidePx, 0, sidePx, 0)
            // Together with the side padding, this lets items scaled to 1.10 on focus, and their
            // focus ring, draw past the list edge without being cut off.
            clipToPadding = false
            clipChildren = false
        }

        // đặt danh sách ban đầu (placeholder)
        adapter.replaceData(listOf(Row(-1, "Đang tải...", null, null, false)))

        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The collectors are cancelled when the view stops and are launched again each time it
        // returns to STARTED.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // LUỒNG 1: Chỉ lo việc cập nhật danh sách Server
                launch {
                    vm.variants.collect { variants ->
                        if (variants.isEmpty()) {
                            adapter.replaceData(listOf(Row(-1, "Không có nguồn", null, null, false)))
                        } else {
                            this@VariantsPanelFragment.servers = variants
                            rebuildRowsAsync() // Yêu cầu tạo lại danh sách
                        }
                    }
                }

                // LUỒNG 2: Không cập nhật List, chỉ báo cho Adapter vẽ lại
                launch {
                    // combine emits only after both flows have produced a value, then again
                    // whenever either one changes, so the playing marker and zoom label update
                    // together.
                    vm.currentServerName.combine(vm.savedZoomMode) { server, zoom ->
                        Pair(server, zoom)
                    }.collectLatest { (serverName, zoomMode) ->

                        // Đánh dấu server đang phát (đổi status, không đổi data)
                        adapter.setPlayingServer(serverName)

                        // Cập nhật nhãn nút Zoom
                        // Lưu ý: Hàm setZoom phải gọi notifyDataSetChanged()
                        adapter.setZoom(zoomMode)

                        // Đưa focus về mục chọn được đầu tiên
                        list.post {
                            focusFirstFocusable()
                        }
                    }
                }
            }
        }
    }

    /** Tìm item selectable đầu tiên và request focus (RecyclerView child view). */
    private fun focusFirstFocusable() {
        // Returns -1 when every row is a header or the list is empty, and then there is nothing to
        // focus.
        val first = adapter.findFirstFocusablePosition()
        if (first < 0) return

        // The cast holds because onCreateView always installs a LinearLayoutManager.
        val lm = list.layoutManager as LinearLayoutManager

        // Scroll immediately on main thread
        lm.scrollToPositionWithOffset(first, 0)

        // Request focus after a frame so ViewHolder has been created/bound by adapter
        list.post {
            val vh = list.findViewHolderForAdapterPosition(first)
            val child = vh?.itemView
            if (child != null) {
                child.requestFocus()
            } else {
                // ViewHolder chưa được bind — thử lại một lần nữa ở frame sau
                list.post {
                    list.findViewHolderForAdapterPosition(first)?.itemView?.requestFocus()
                }
            }
        }
    }

    // Lắng nghe thay đổi chất lượng để ô 'Chất lượng' sáng theo
    private val playerListener = object : Player.Listener {
        override fun onTracksChanged(tracks: Tracks) {
            rebuildRowsAsync()
        }
    }

    /**
     * Registering here and removing in onStop keeps track callbacks to the visible period only.
     */
    override fun onStart() {
        super.onStart()
        // If no player exists yet, no listener is attached for this start, and rows rebuild only
        // through the vm flows.
        PlayerManager.playerOrNull()?.addListener(playerListener)
        rebuildRowsAsync()   // lần đầu
    }

    override fun onStop() {
        PlayerManager.playerOrNull()?.removeListener(playerListener)
        super.onStop()
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so the old list is detached from it and can be released.
        list.adapter = null
        super.onDestroyView()
    }

    // Build rows off main thread
    private fun rebuildRowsAsync() {
        // Runs in the view's scope, so a pending rebuild is cancelled when the view is destroyed
        // and never touches a detached list.
        viewLifecycleOwner.lifecycleScope.launch {
            // get tracks on Main to avoid thread violation if used by ExoPlayer
            val tracks = withContext(Dispatchers.Main.immediate) {
                PlayerManager.player().currentTracks
            }
            val rows = withContext(Dispatchers.Default) {
                // Reads the servers field at this moment; a later variants emission starts another
                // rebuild.
                val serverRows = buildServerRows(servers)
                val qualityRows = buildQualityRows(tracks)
                // Fixed order: zoom header, zoom button, then the server block and the quality
                // block. For example, with two servers and one quality label the positions are 0
                // header, 1 zoom, 2 header, 3–4 servers, 5 header and 6 quality, which makes 7
                // rows.
                listOf(
                    Row(0, "Thu phóng", null, null, false),
                    Row(3, "Zoom", null, null, false)
                ) + serverRows + qualityRows
            }
            adapter.replaceData(rows)
            // set focus to first selectable item after UI updated
            list.post {
                // Index 1 always holds the type 3 zoom row, so this resolves to 1 for every
                // rebuilt list.
                val firstSelectable = rows.indexOfFirst { it.type != 0 }.takeIf { it >= 0 } ?: 0
                val vh = list.findViewHolderForAdapterPosition(firstSelectable)
                val child = vh?.itemView
                // If the holder is not laid out yet, the list itself takes focus so key navigation
                // still has a starting point.
                child?.requestFocus() ?: list.requestFocus()
            }
        }
    }

    private fun buildServerRows(servers: List<StreamSource>): List<Row> {
        // Returning no rows also drops the server header, so no empty section appears.
        if (servers.isEmpty()) return emptyList()
        val rows = ArrayList<Row>(servers.size + 1)
        rows.add(Row(0, "Server", null, null, false))

        servers.forEachIndexed { idx, s ->
            // prefer explicit serverName, fallback to host, fallback to Server N
            val tryName = s.serverName

            // A URL that cannot be parsed, or has no host, yields an empty string and falls
            // through to the numbered name.
            val host = runCatching {
                Uri.parse(s.files.url).host ?: ""
            }.getOrDefault("")

            // Example: if both the serverName and the host are blank for the third source (idx 2),
            // the title becomes "Server 3".
            val name = when {
                tryName.isNotBlank() -> tryName
                host.isNotBlank() -> host
                else -> "Server ${idx + 1}"
            }

            // The row keeps the whole StreamSource, so handlePick can read both files and
            // serverName from it.
            rows += Row(1, name, s, null, false) // <-- giữ StreamSource nguyên vẹn
        }
        return rows
    }

    private fun buildQualityRows(tracks: Tracks): List<Row> {
        // Only video groups count; audio and text tracks never produce quality rows.
        val groups = tracks.groups.filter { it.type == C.TRACK_TYPE_VIDEO }
        val views = ArrayList<Pair<QualityTrack, Boolean>>()

        groups.forEach { group ->
            for (i in 0 until group.length) {
                val fmt = group.getTrackFormat(i)
                val supported = group.isTrackSupported(i)
                // One entry per track, paired with whether the device reports it as supported.
                // Missing dimensions and bitrate become null instead of Format.NO_VALUE.
                views.add(
                    QualityTrack(
                        group = group.mediaTrackGroup,
                        trackIndex = i,
                        width  = fmt.width.takeIf { it != Format.NO_VALUE },
                        height = fmt.height.takeIf { it != Format.NO_VALUE },
                        bitrate= fmt.bitrate.takeIf { it != Format.NO_VALUE },
                        label  = fmt.label
                            ?: if (fmt.width != Format.NO_VALUE && fmt.height != Format.NO_VALUE) "${fmt.width}x${fmt.height}" else "Auto"
                    ) to supported
                )
            }
        }
        if (views.isEmpty()) return emptyList()

        val supported = views.filter { it.second }
        val preferSupported = supported.isNotEmpty()
        // If at least one track is supported, unsupported ones are dropped. Only when none are
        // supported is the full list kept.
        val ordered = if (preferSupported) supported else views

        val out = ArrayList<Row>()
        out.add(Row(0, "Chất lượng", null, null, false))

        // groupBy keeps the order in which labels first appear and merges tracks with equal
        // labels, even across groups.
        val byLabel = ordered.groupBy { it.first.label }

        byLabel.forEach { (label, list) ->
            val best = list.maxByOrNull { it.first.bitrate ?: 0 }!!.first
            val unsupported = list.any { !it.second }
            out.add(
                Row(
                    type = 2,
                    title = if (!preferSupported && unsupported) "$label (unsupported)" else label,
                    server = null,
                    quality = best,
                    isPlaying = false
                )
            )
        }
        return out
    }

    companion object {
        private const val ARG_SERVERS = "servers_json"
        /**
         * Non-null servers are stored as JSON under ARG_SERVERS; null leaves arguments unset.
         */
        fun newInstance(servers: List<StreamSource>?): VariantsPanelFragment {
            return VariantsPanelFragment().apply {
                if (servers != null) {
                    arguments = bundleOf(ARG_SERVERS to servers.toJson())
                }
            }
        }
    }

    private fun handlePick(row: Row) {
        // Headers are not clickable and the zoom row uses its own callback, so in practice only
        // types 1 and 2 reach here.
        when (row.type) {
            1 -> { // Server
                // Kiểm tra null và push to parent activity
                val stream = row.server?.files
                val tryName = row.server?.serverName ?: ""
                if (stream != null && activity is VariantPickListener) {
                    // Setting this before notifying the activity sends the new name through the
                    // combine collector, which calls setPlayingServer. The marker appears only on
                    // the row whose title equals this name.
                    vm.currentServerName.value = tryName
                    (activity as VariantPickListener).onVariantPicked(stream)
                } else {
                    Toast.makeText(requireContext(), "Server không hợp lệ", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> { // Chất lượng
                // A row without a quality clears all video overrides instead of pinning a track.
                selectVideoTrack(PlayerManager.player(), row.quality)
                Toast.makeText(requireContext(), "Đã chọn: ${row.title}", Toast.LENGTH_SHORT).show()
            }
        }
    }


    // --- Adapter ---
    internal class VarAdapter(
        private val data: MutableList<Row>,
        val onClick: (Row) -> Unit,
        val onZoomButtonClick: () -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Compared with row titles in onBindViewHolder; null matches no row.
         */
        private var serverName: String? = null
        private var textZoom = "Zoom"

        /**
         * Copies into the adapter's own list, so later changes to the caller's list have no effect
         * here. notifyDataSetChanged rebinds every row.
         */
        fun replaceData(newData: List<Row>) {
            data.clear()
            data.addAll(newData)
            notifyDataSetChanged()
        }

        fun findFirstFocusablePosition(): Int =
            data.indexOfFirst { it.type != 0 }

        fun setPlayingServer(name: String?) {
            this.serverName = name
            notifyDataSetChanged()
        }

        fun setZoom(name: String) {
            this.textZoom = name
            notifyDataSetChanged()
        }

        private fun Int.dp(ctx: Context) = (this * ctx.resources.displayMetrics.density).toInt()

        /**
         * The row type doubles as the view type, so header holders, built without focus, are never
         * reused for selectable rows.
         */
        override fun getItemViewType(pos: Int) = data[pos].type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val ctx = parent.context
            val sidePx = 8.dp(ctx) // add spacing equal to focus ring inset

            val container = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                // These values are raw pixels, not dp, so the visual padding varies with screen
                // density.
                setPadding(24, 18, 24, 18)
                isFocusable = viewType != 0
                isFocusableInTouchMode = viewType != 0
                isClickable = viewType != 0
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(sidePx, sidePx, sidePx, sidePx)
                }
                // Only selectable rows get a focus ring.
                if (viewType != 0) applyFocusRing(
                    edgeInsetDp = 2
                )

                // Icon trạng thái (trước chữ)
                val ivState = ImageView(ctx).apply {
                    // onBindViewHolder locates this icon, and the quality icon below, by these
                    // ids.
                    id = R.id.ivServer
                    setImageResource(R.drawable.ic_play_arrow_24)
                    imageTintList = ColorStateList.valueOf(0xFF2B7FFF.toInt())
                    // Hidden at creation; binding shows it only for the matching playing row.
                    visibility = TextView.GONE
                }

                val ivQuality = ImageView(ctx).apply {
                    id = R.id.ivQuality
                    setImageResource(R.drawable.ic_high_quality_24)
                    imageTintList = ColorStateList.valueOf(0xFF2B7FFF.toInt())
                    visibility = TextView.GONE
                    layoutParams = LinearLayout.LayoutParams(20.dp(ctx), 20.dp(ctx))
                }

                val title = TextView(ctx).apply {
                    id = android.R.id.text2
                    textSize = if (viewType == 0) 18f else 16f
                    setTextColor(if (viewType == 0) 0xFF00FFFF.toInt() else 0xFFFFFFFF.toInt())
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { marginStart = 8.dp(ctx) }
                    isFocusable = false
                }

                addView(ivState)
                addView(ivQuality)
                addView(title)

                if (viewType != 0) {
                    // Focused rows grow by 10% over 150 ms; the list disables child clipping so
                    // the larger row stays fully visible.
                    onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                        v.animate().scaleX(if (hasFocus) 1.10f else 1f)
                            .scaleY(if (hasFocus) 1.10f else 1f)
                            .setDuration(150)
                            .start()
                    }
                } else {
                    onFocusChangeListener = null
                }
            }
            return VaVH(container)
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
            // Fetched on every bind. The quality icon appears only when this string equals a
            // quality row's title exactly.
            val curReso = PlayerManager.player().currentQualityString()

            val row = data[position]
            val root = h.itemView as LinearLayout
            val tv = root.findViewById<TextView>(android.R.id.text2)
            val ivStateServer = root.findViewById<ImageView>(R.id.ivServer)
            val ivStateQuality = root.findViewById<ImageView>(R.id.ivQuality)

            tv.text = row.title

            val isPlaying = (serverName == row.title)
            val isPlayingQuality = (curReso == row.title)
            val isHeader = (row.type == 0)

            // focus logic: headers không focusable
            root.isFocusable = !isHeader
            root.isFocusableInTouchMode = !isHeader
            root.isClickable = !isHeader

            when (row.type) {
                1 -> { // server
                    ivStateServer.visibility = if (isPlaying) TextView.VISIBLE else TextView.GONE
                    ivStateQuality.visibility = TextView.GONE
                    // Clicking the server that is already playing does nothing.
                    root.setOnClickListener { if (!isPlaying) onClick(row) }
                }
                2 -> { // quality
                    ivStateServer.visibility = TextView.GONE
                    ivStateQuality.visibility = if (isPlayingQuality) TextView.VISIBLE else TextView.GONE
                    // Clicking the quality already in use does nothing.
                    root.setOnClickListener { if (!isPlayingQuality) onClick(row) }
                }
                3 -> {
                    ivStateServer.visibility = TextView.GONE
                    ivStateQuality.visibility = TextView.GONE
                    // The zoom row's title is always replaced by the current label, which stays
                    // "Zoom" until setZoom is called.
                    tv.text = textZoom
                    root.setOnClickListener { onZoomButtonClick() }
                }
                else -> {
                    ivStateServer.visibility = TextView.GONE
                    ivStateQuality.visibility = TextView.GONE
                    root.setOnClickListener(null)
                }
            }
        }
    }

    // ===== Player helpers =====
    private fun selectVideoTrack(player: ExoPlayer, qt: QualityTrack?) {
        // The cast requires the player to have been built with a DefaultTrackSelector.
        val sel = (player.trackSelector as DefaultTrackSelector)

        // Lấy builder hiện tại, xóa override video cũ, rồi (nếu có qt) thêm override mới.
        val builder = sel.parameters.buildUpon()
            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
        if (qt == null) {
            // With no target track, the selector goes back to choosing the video track from its
            // own parameters.
            sel.setParameters(builder.build())
            return
        }
        // Pins playback to this single track index within the chosen group.
        val override = TrackSelectionOverride(
            qt.group,
            listOf(qt.trackIndex)
        )
        sel.setParameters(
            builder
                .addOverride(override)
                .build()
        )
    }

}
