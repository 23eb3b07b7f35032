package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.databinding.FragmentYoutubeSearchBinding
import kotlinx.coroutines.launch

/**
 * The phone's search tab: a typed query, a past one or a suggestion searches YouTube; the list
 * pages on as it scrolls, and a chosen song is queued on the TV. The button on the left opens the
 * connect screen.
 */
class YoutubeSearchFragment : Fragment(R.layout.fragment_youtube_search) {

    private lateinit var binding: FragmentYoutubeSearchBinding
    private lateinit var adapter: YoutubeSearchAdapter
    private lateinit var historyAdapter: SearchHistoryAdapter
    private val vmServer: PlayerStateViewModel by activityViewModels()
    private val uiVm: ControllerUiViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentYoutubeSearchBinding.bind(view)
        binding.btnConnect.setOnClickListener { uiVm.requestOpenConnect() }

        adapter = YoutubeSearchAdapter(vmServer) { item -> addToTv(item) }
        binding.rvYoutube.layoutManager = LinearLayoutManager(requireContext())
        binding.rvYoutube.adapter = adapter
        binding.rvYoutube.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The next page is asked for once the last row shows.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (adapter.itemCount > 0 && last == adapter.itemCount - 1) vmServer.loadMorePhone()
            }
        })

        historyAdapter = SearchHistoryAdapter(
            onClick = { _, keyword -> search(keyword) },
            onDelete = { keyword ->
                SearchHistoryManager.removeKeyword(requireContext(), keyword)
                showRows()
            }
        )
        binding.rvSearchHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvSearchHistory.adapter = historyAdapter

        binding.edtSearch.setOnClickListener { showRows() }
        binding.edtSearch.doAfterTextChanged { showRows() }
        binding.edtSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString())
                true
            } else {
                false
            }
        }
        binding.btnClear.setOnClickListener { binding.edtSearch.text.clear() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vmServer.resultList.collect { adapter.submitList(it) }
            }
        }
    }

    /** The past searches that start with the typed text, then the karaoke suggestion for it. */
    private fun showRows() {
        val text = binding.edtSearch.text.toString()
        val rows = buildSearchRows(SearchHistoryManager.getHistory(requireContext()), buildKaraokeSuggest(text), text)
        historyAdapter.submitList(rows)
        binding.historyOverlay.isVisible = rows.isNotEmpty()
    }

    private fun search(query: String) {
        val q = query.trim()
        if (q.isEmpty()) return
        binding.edtSearch.setText(q)
        binding.edtSearch.setSelection(q.length)
        binding.historyOverlay.isVisible = false
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.edtSearch.windowToken, 0)
        SearchHistoryManager.addKeyword(requireContext(), q)
        vmServer.searchPhone(q)
    }

    /** Queues [item] on the TV (command "add") and marks its row; with no TV yet, opens the connect screen. */
    private fun addToTv(item: YoutubeSearch) {
        if (vmServer.wsStatus.value != WsStatus.Connected) return uiVm.requestOpenConnect()
        vmServer.sendCommand(KaraokeCommand("add", item = item))
        adapter.addItem(item.videoId)
    }
}
