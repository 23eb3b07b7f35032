/*
 * Shows movie sections in a vertical list on both TV and touch devices, and reveals an info panel
 * for whichever row counts as selected. On TV, a VerticalGridView reports focus changes.
 * Elsewhere, a scroll listener picks the row nearest the list's vertical center. Both paths call
 * onItemSelected, guarded by lastSelectedIndex so a row is not re-animated. While the view is
 * started, it collects sections from the view model, puts a watch-history section first when
 * history exists, and forwards search-type changes to the adapter. Picking a genre from the header
 * dialog sends a cleaned query to the view model.
 */
package com.calvera.vn.mapVoice.movie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.R
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

class MovieSearchFragment : Fragment() {

    /**
     * activityViewModels scopes the PlayVM to the host activity, so it is shared with other
     * fragments there; PlayVMFactory builds it on first access.
     */
    val vm: PlayVM by activityViewModels {
        PlayVMFactory(requireActivity().application)
    }

    lateinit var sectionAdapter: SectionAdapter
    lateinit var rvSections: RecyclerView
    /**
     * -1 means no row selected yet; both selection paths compare against it to skip repeat
     * selections.
     */
    private var lastSelectedIndex = -1
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_movie_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lifecycleScope = viewLifecycleOwner.lifecycleScope
        // A movie click reaches the activity only if it implements SearchPickListener; otherwise
        // the cast yields null and the click is ignored.
        sectionAdapter = SectionAdapter(
            onHeaderClick = {
                showGenreDialog()
            },
            onMovieClick = { movie: MovieSearch ->
                (activity as? SearchPickListener)?.onSearchPicked(movie)
            },
            scope = lifecycleScope,
            vmPlay = vm
        )
        // Each branch assigns rvSections, which must be set before the adapter is attached below.
        if (isAndroidTV(requireContext())) {
            val tvSections = view.findViewById<RecyclerView>(R.id.tvSections)
            rvSections = tvSections
            (tvSections as? VerticalGridView)?.apply {
                setNumColumns(1)
                setHasFixedSize(true)
                setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED)
            }
            (tvSections as? VerticalGridView)
                ?.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
                    override fun onChildViewHolderSelected(
                        parent: RecyclerView,
                        child: RecyclerView.ViewHolder?,
                        position: Int,
                        subposition: Int
                    ) {
                        if (position == lastSelectedIndex) return
                        onItemSelected(position)
                        lastSelectedIndex = position
                    }
                })
        } else {
            rvSections = view.findViewById(R.id.rvSections)
            rvSections.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            rvSections.setHasFixedSize(true)
            // With no item animator, rows are not animated when the adapter changes them.
            rvSections.itemAnimator = null

            // Select the item whose center is closest to the list's vertical center
            rvSections.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                private val layoutManager = rvSections.layoutManager as LinearLayoutManager
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // For example, with height 1000 the center is 500; rows centered at 300 and
                    // 620 give distances 200 and 120, so the second row is picked.
                    val center = recyclerView.height / 2
                    var closestIndex = -1
                    var minDistance = Int.MAX_VALUE
                    val first = layoutManager.findFirstVisibleItemPosition()
                    val last = layoutManager.findLastVisibleItemPosition()
                    if (first <= last) {
                        for (i in first..last) {
                            // Positions without a laid-out view are skipped rather than measured.
                            val view = layoutManager.findViewByPosition(i) ?: continue
                            val childCenter = (view.top + view.bottom) / 2
                            val distance = abs(childCenter - center)
                            if (distance < minDistance) {
                                minDistance = distance
                                closestIndex = i
                            }
                        }
                    }
                    // A selection fires only when some visible row was found and it differs from
                    // the previous one.
                    if (closestIndex != -1 && closestIndex != lastSelectedIndex) {
                        onItemSelected(closestIndex)
                        lastSelectedIndex = closestIndex
                    }
                }
            })
        }

        rvSections.adapter = sectionAdapter
        rvSections.clipToPadding = false
        rvSections.clipChildren = false
        // repeatOnLifecycle starts both collectors each time the view reaches STARTED and cancels
        // them when it drops below.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    launch {
                        // collectLatest drops an unfinished block when new sections arrive. Watch
                        // history is reread on every emission, so the history section stays
                        // current.
                        vm.sections.collectLatest { sections ->
                            val watched = WatchHistoryManager.getMovies(requireContext())
                            val allItems = mutableListOf<MovieSection>()
                            if (watched.isNotEmpty()) {
                                allItems.add(MovieSection("Tiếp tục xem", watched))
                            }
                            if (sections.isNotEmpty()) {
                                allItems.addAll(sections)
                                sectionAdapter.submitSections(allItems)
                            } else {
                                rvSections.post {
                                    sectionAdapter.submitSections(allItems)
                                }
                            }
                        }
                    }

                    launch {
                        // Null requests are dropped, and each type update is queued on the list
                        // view before reaching the adapter.
                        vm._searchRequest
                            .filterNotNull()
                            .collectLatest { type ->
                                rvSections.post {
                                    sectionAdapter.updateType(type)
                                }
                            }
                    }

            }
        }
    }

    private fun showGenreDialog() {
        val categories = arrayOf(
            "Phim Mới", "Phim Chiếu Rạp", "Phim Hành Động", "Phim Hài",
            "Phim kinh dị", "Phim hoạt hình", "Phim Hàn Quốc", "Phim Trung Quốc", "Phim Việt Nam",
        )

        AlertDialog.Builder(requireContext())
            .setTitle("Chọn thể loại")
            .setItems(categories) { dialog, which ->
                val selected = categories[which]
                // Every occurrence of "phim" is removed, so "Phim Hành Động" becomes "phim hành
                // động", then " hành động", then "hành động" after trimming.
                val selectedValue = selected
                    .lowercase(Locale.ROOT)
                    .replace("phim", "")
                    .trim()
                dialog.dismiss()
                vm.setQueryMovie(selectedValue)
            }
            .show()
    }


    /**
     * Only rows with a bound ViewHolder are found; other positions are skipped and keep their
     * current panel state.
     */
    private fun onItemSelected(position: Int) {
        val itemCount = sectionAdapter.itemCount
        for (i in 0 until itemCount) {
            val vh = rvSections.findViewHolderForAdapterPosition(i) ?: continue
            val view = vh.itemView.findViewById<View>(R.id.movieInfoContainer) ?: continue

            // Cancelling stops an earlier fade-out, and its end action with it, so that action
            // cannot hide a panel this call is showing.
            view.animate().cancel()

            // The panel is revealed only for the selected row in horizontal mode. In every other
            // case, including the selected row when not horizontal, the panel fades out.
            if (i == position && vm.isHorizontal.value) {
                view.visibility = View.VISIBLE
                view.translationY = 12f
                view.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(300)
                    .setInterpolator(DecelerateInterpolator())
                    .start()
            } else {
                view.animate()
                    .alpha(0f)
                    .translationY(12f)
                    .setDuration(250)
                    .setInterpolator(AccelerateInterpolator())
                    .withEndAction {
                        // Resetting translationY after hiding keeps the collapsed panel at its
                        // resting position.
                        view.visibility = View.GONE
                        view.translationY = 0f
                    }
                    .start()
            }
        }
    }
}
