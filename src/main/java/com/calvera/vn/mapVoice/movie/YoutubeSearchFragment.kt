package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.databinding.FragmentYoutubeSearchBinding
import com.calvera.vn.mapVoice.databinding.LayoutMiniControllerBinding
import com.calvera.vn.mapVoice.databinding.PlayerViewTextureBinding
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * The phone's search tab: a typed query, a past one or a suggestion searches YouTube; the list
 * pages on as it scrolls. A tapped thumbnail plays its song in the row (controls
 * layout_mini_controller: fullscreen, and playlist_add queues it on the TV). The button on the left
 * opens the connect screen.
 */
class YoutubeSearchFragment : Fragment(R.layout.fragment_youtube_search) {

    /**
     * Set in onViewCreated, so it is bound again whenever the view is recreated.
     */
    private lateinit var binding: FragmentYoutubeSearchBinding
    private lateinit var adapter: YoutubeSearchAdapter
    private lateinit var historyAdapter: SearchHistoryAdapter
    private val vmServer: PlayerStateViewModel by activityViewModels()
    private val uiVm: ControllerUiViewModel by activityViewModels()
    private var inlineView: PlayerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentYoutubeSearchBinding.bind(view)
        binding.btnConnect.setOnClickListener { uiVm.requestOpenConnect() }

        // The adapter gets the server view model; a tapped thumbnail comes back here to play in
        // its row.
        adapter = YoutubeSearchAdapter(vmServer) { item -> playInline(item) }
        binding.rvYoutube.layoutManager = LinearLayoutManager(requireContext())
        binding.rvYoutube.adapter = adapter
        // A row marked added rebinds in place, so the player in it stays.
        (binding.rvYoutube.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        binding.rvYoutube.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The next page is asked for once the last row shows.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This runs on every scroll step while the last row is in view, so loadMorePhone
                // may be asked more than once for the same page.
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With an empty list, findLastVisibleItemPosition gives -1 and itemCount - 1 is
                // also -1, so the itemCount > 0 check keeps an empty list from asking for more.
                if (adapter.itemCount > 0 && last == adapter.itemCount - 1) vmServer.loadMorePhone()
            }
        })

        // Deleting a keyword rebuilds the rows right away, so the overlay hides once nothing is
        // left to show.
        historyAdapter = SearchHistoryAdapter(
            onClick = { _, keyword -> search(keyword) },
            onDelete = { keyword ->
                SearchHistoryManager.removeKeyword(requireContext(), keyword)
                showRows()
            }
        )
        binding.rvSearchHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSearchHistory.adapter = historyAdapter

        // A tap and every text change rebuild the rows, so the overlay follows the typed text.
        binding.edtSearch.setOnClickListener { showRows() }
        binding.edtSearch.doAfterTextChanged { showRows() }
        // Only the keyboard's search action is consumed; other actions return false and keep their
        // default handling.
        binding.edtSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString())
                true
            } else {
                false
            }
        }
        // Clearing the text fires doAfterTextChanged, which shows the whole history again.
        binding.btnClear.setOnClickListener { binding.edtSearch.text.clear() }

        // Collection runs only while the view is at least STARTED and restarts after a stop, so
        // nothing outlives the view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // This is launched as a child coroutine because collect suspends, and the
                // sourceKara collection below has to run alongside it.
                launch { vmServer.resultList.collect { adapter.submitList(it) } }
                // The chosen song's source is ready: its first (best) quality starts it.
                uiVm.sourceKara.filterNotNull().collect { uiVm.playQuality(uiVm.qualityKara.value.first()) }
            }
        }
    }

    /** The past searches that start with the typed text, then the karaoke suggestion for it. */
    private fun showRows() {
        // If the text matches no past search and gives no suggestion, the list is empty and the
        // overlay hides.
        val text = binding.edtSearch.text.toString()
        val rows = buildSearchRows(SearchHistoryManager.getHistory(requireContext()), buildKaraokeSuggest(text), text)
        historyAdapter.submitList(rows)
        binding.historyOverlay.isVisible = rows.isNotEmpty()
    }

    private fun search(query: String) {
        val q = query.trim()
        // A blank or all-space query does nothing; "  abc " is searched as "abc".
        if (q.isEmpty()) return
        // setText re-runs showRows through doAfterTextChanged, which can reopen the overlay, so
        // the overlay is hidden only after it.
        binding.edtSearch.setText(q)
        // Puts the cursor at the end of the trimmed text.
        binding.edtSearch.setSelection(q.length)
        binding.historyOverlay.isVisible = false
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.edtSearch.windowToken, 0)
        // The keyword is stored before the search runs, so the history already has it the next
        // time it shows.
        SearchHistoryManager.addKeyword(requireContext(), q)
        vmServer.searchPhone(q)
    }

    /** Swaps [item]'s thumbnail for the player, which moves here from the row that had it, and picks the song. */
    private fun playInline(item: YoutubeSearch) {
        val player = PlayerManager.player()
        // -1 when nothing plays yet or the playing video is no longer in the list; in that case
        // there is no old row to rebind.
        val old = adapter.currentList.indexOfFirst { it.videoId == adapter.playingVideoId }
        val pos = adapter.currentList.indexOf(item)
        adapter.playingVideoId = item.videoId
        if (old != -1) adapter.notifyItemChanged(old, PAYLOAD_PLAY_STATE)
        // Both rebinds carry PAYLOAD_PLAY_STATE, so only the play state changes and the rows are
        // not rebuilt.
        adapter.notifyItemChanged(pos, PAYLOAD_PLAY_STATE)
        val holder = binding.rvYoutube.findViewHolderForAdapterPosition(pos) as YoutubeSearchAdapter.VH
        (inlineView?.parent as? ViewGroup)?.removeView(inlineView)
        // The new player view is attached straight into the tapped row's container.
        val view = PlayerViewTextureBinding.inflate(layoutInflater, holder.playerContainer, true).root
        // The player moves from the previous view to the new one; with no previous view it is just
        // set on the new one.
        PlayerView.switchTargetView(player, inlineView, view)
        // Kept so the next tap can detach this view and hand the player on from it.
        inlineView = view
        LayoutMiniControllerBinding.bind(view.findViewById(R.id.custom_controller)).apply {
            btnPlayPause.setOnClickListener {
                // The icon is set after toggling, so it shows the new playWhenReady state.
                if (player.playWhenReady) player.pause() else player.play()
                btnPlayPause.setImageResource(if (player.playWhenReady) R.drawable.ic_pause_24 else R.drawable.ic_play_24)
            }
            // Fullscreen gets this same view, so playback continues without a second player.
            btnFullscreen.setOnClickListener { (requireActivity() as ControllerActivity).showFullscreen(view, item.title) }
            playlistAdd.setOnClickListener { addToTv(item) }
        }
        // Picking the item starts loading its source; the sourceKara collector then starts the
        // first quality.
        uiVm._qualityNow.value = item
    }

    /** Queues [item] on the TV (command "add") and marks its row; with no TV yet, opens the connect screen. */
    private fun addToTv(item: YoutubeSearch) {
        // With no connection nothing is sent and the row stays unmarked.
        if (vmServer.wsStatus.value != WsStatus.Connected) return uiVm.requestOpenConnect()
        vmServer.sendCommand(KaraokeCommand("add", item = item))
        // The row is marked only after the command has been handed to sendCommand.
        adapter.addItem(item.videoId)
    }
}
