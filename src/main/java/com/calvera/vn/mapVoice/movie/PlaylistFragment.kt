/*
 * Shows a drag-reorderable playlist driven by an activity-scoped PlayerStateViewModel, behind a
 * loading overlay that stays up until the connection status reports Connected. When the view is
 * created, the fragment fades the overlay in, builds the adapter and attaches an ItemTouchHelper
 * to it. It then collects the combined status and state flows while the view is at least STARTED.
 * Each emission first updates the overlay and its animation, then rebuilds the list from state
 * when state is non-null.
 */
package com.calvera.vn.mapVoice.movie

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.databinding.FragmentYoutubePlaylistBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class PlaylistFragment : Fragment(R.layout.fragment_youtube_playlist) {

    private lateinit var binding: FragmentYoutubePlaylistBinding
    /**
     * Assigned in onViewCreated before the touch helper and the flow collection use it, so it must
     * stay initialized first there.
     */
    private lateinit var adapter: YoutubePlaylistAdapter

    // dùng Activity-scope
    private val vmServer: PlayerStateViewModel by activityViewModels()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentYoutubePlaylistBinding.bind(view)

        val loadingOverlay = binding.loadingOverlay.loadingOverlay
        val animSearch = binding.loadingOverlay.animSearch
        val animText = binding.loadingOverlay.animText

// Màu đen nét + placeholder ban đầu
        animText.setTextColor(Color.BLACK)
        animText.text = "Đang kết nối…"

// Hiện overlay lần đầu (alpha in)
        loadingOverlay.alpha = 0f
        loadingOverlay.visibility = View.VISIBLE
        // The search animation starts only after the 120 ms fade-in finishes, so it plays on a
        // fully visible overlay.
        loadingOverlay.animate().alpha(1f).setDuration(120L).withEndAction {
            animSearch.playAnimation()
        }.start()

        adapter = YoutubePlaylistAdapter(vmServer).apply {
            // PREVENT_WHEN_EMPTY makes RecyclerView hold restored scroll state until the adapter
            // has items, because the list arrives later from the flow.
            setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY)
        }

        val dragHelper = DragItemTouchHelper(adapter)
        val touchHelper = ItemTouchHelper(dragHelper)
        touchHelper.attachToRecyclerView(binding.rvHistory)
        // The adapter supplies a position; if no view holder is laid out there, the lookup returns
        // null and the drag request is dropped.
        adapter.startDrag = setStartDrag@{ position ->
            val holder = binding.rvHistory.findViewHolderForAdapterPosition(position) ?: return@setStartDrag
            touchHelper.startDrag(holder)
        }

        binding.rvHistory.layoutManager = LinearLayoutManager(requireContext())
        binding.rvHistory.adapter = adapter



        // The view lifecycle scope is used so collection stops with the view. repeatOnLifecycle
        // cancels the block below STARTED and relaunches it on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

                // === Quan sát trạng thái kết nối + playlist ===
                launch {
                    // combine emits only after both flows have a value, then again whenever either
                    // changes, so a playlist update re-runs the status branch too.
                    combine(vmServer.wsStatus, vmServer.state) { status, state ->
                        status to state
                    }.collectLatest { (status, state) ->
                        when (status) {
                            WsStatus.Connected -> {
                                // The visibility check keeps repeated Connected emissions from
                                // restarting the fade-out once the overlay is GONE.
                                if (loadingOverlay.visibility == View.VISIBLE) {
                                    animSearch.cancelAnimation()
                                    loadingOverlay.animate().alpha(0f).setDuration(100).withEndAction {
                                        loadingOverlay.visibility = View.GONE
                                    }.start()
                                }
                            }

                            is WsStatus.Disconnected -> {
                                // Nếu overlay đang ẩn thì show với fade
                                if (loadingOverlay.visibility != View.VISIBLE) {
                                    loadingOverlay.alpha = 0f
                                    loadingOverlay.visibility = View.VISIBLE
                                    loadingOverlay.animate().alpha(1f).setDuration(120L).withEndAction {
                                        animSearch.playAnimation()
                                    }.start()
                                } else if (!animSearch.isAnimating) {
                                    // Đang hiện và đã dừng anim -> phát lại
                                    animSearch.playAnimation()
                                }
                            }

                            WsStatus.NotDevice -> {
                                // Only this branch changes the overlay text; the Disconnected
                                // branch leaves whatever text is already shown.
                                animText.text = "Chưa kết nối…"
                                if (loadingOverlay.visibility != View.VISIBLE) {
                                    loadingOverlay.alpha = 0f
                                    loadingOverlay.visibility = View.VISIBLE
                                    loadingOverlay.animate().alpha(1f).setDuration(120L).withEndAction {
                                        animSearch.playAnimation()
                                    }.start()
                                } else if (!animSearch.isAnimating) {
                                    animSearch.playAnimation()
                                }
                            }

                            else -> {}
                        }

                        // Cập nhật danh sách khi state có dữ liệu
                        if (state == null) return@collectLatest

                        // Each item's playing flag is recomputed from currentId, and duplicates
                        // keep their first occurrence. For example, playlist [A, B, A] with
                        // currentId B becomes [A(playing=false), B(playing=true)].
                        val submitList = state.playlist
                            .map { pl -> pl.copy(playing = pl.videoId == state.currentId) }
                            .distinctBy { it.videoId }

                        adapter.submitList(submitList.toList())
                    }
                }
            }
        }
    }
}
