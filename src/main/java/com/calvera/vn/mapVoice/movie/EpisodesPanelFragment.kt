/*
 * Builds the episode panel in code: a scrolling row of language chips, a scrolling row of page
 * chips, and a four-column grid that fills the rest. While the view is started, it combines five
 * PlayVM flows and redraws both chip rows and the grid page from them. The five flows are all
 * episodes, the two language lists, the chosen language and the page. It also rebinds the grid
 * when the playing episode changes. It turns focus requests into a switch to the right page plus
 * focus on that episode's cell. Chip clicks only write PlayVM state, so their effect comes back
 * through the same combine.
 */
package com.calvera.vn.mapVoice.movie

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Panel "left": the episodes of the picked movie, filtered by language (Thuyết minh / Vietsub)
 * when both exist, in pages of [PAGE_SIZE]; a pick goes to the activity's EpisodePickListener.
 */
class EpisodesPanelFragment : Fragment() {

    enum class Lang { TM, SUB, OTHER }

    /**
     * activityViewModels shares one PlayVM with the activity and its other panels. The factory is
     * used only if the activity has no PlayVM yet.
     */
    private val vm: PlayVM by activityViewModels {
        PlayVMFactory(requireActivity().application)
    }

    private lateinit var langRow: LinearLayout
    private lateinit var pageRow: LinearLayout
    private lateinit var grid: RecyclerView
    /**
     * Created with the fragment rather than with its view, so the same adapter is set on each new
     * grid.
     */
    private val adapter = EpisodeAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        // 12dp in pixels; at a density of 2.0 this is 24 px.
        val pad = (12 * resources.displayMetrics.density).toInt()
        langRow = LinearLayout(ctx)
        pageRow = LinearLayout(ctx)
        grid = RecyclerView(ctx).apply {
            layoutManager = GridLayoutManager(ctx, COLUMNS)
            adapter = this@EpisodesPanelFragment.adapter
            clipToPadding = false
            clipChildren = false
        }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(HorizontalScrollView(ctx).apply { addView(langRow) })
            addView(HorizontalScrollView(ctx).apply { addView(pageRow) })
            // A height of 0 with weight 1 gives the grid all the space left below the two chip
            // rows.
            addView(grid, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least started. It is cancelled on stop and
            // restarted on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // combine emits once every flow has a value, and again on any later change.
                    // render runs inside the transform, so collect() is only there to drive it.
                    combine(vm.episodes, vm.tmList, vm.subList, vm.playingLang, vm.currentPage) { all, tm, sub, lang, page ->
                        render(all, tm, sub, lang, page)
                    }.collect()
                }
                // The checked state is set in onBindViewHolder, so a full rebind moves the
                // highlight to the new playing episode.
                launch { vm.playingAbsIdx.collectLatest { adapter.notifyDataSetChanged() } }
                launch { vm.focusRequests.collectLatest { focusEpisode(it) } }
            }
        }
    }

    /** The episodes of the chosen language: both languages offer a choice, one language is all. */
    private fun shown(all: List<Episode>, tm: List<Episode>, sub: List<Episode>, lang: Lang?): List<Episode> =
        if (tm.isEmpty() || sub.isEmpty()) all
        else if (lang == Lang.SUB) sub else tm

    private fun render(all: List<Episode>, tm: List<Episode>, sub: List<Episode>, lang: Lang?, page: Int) {
        val list = shown(all, tm, sub, lang)
        langRow.removeAllViews()
        if (tm.isNotEmpty() && sub.isNotEmpty()) {
            // A null or OTHER language counts as Thuyết minh, the same choice shown() makes.
            val current = if (lang == Lang.SUB) Lang.SUB else Lang.TM
            listOf(Lang.TM to "Thuyết minh (${tm.size})", Lang.SUB to "Vietsub (${sub.size})").forEach { (l, text) ->
                langRow.addView(makeChip(text, requireContext()).apply {
                    isChecked = l == current
                    setOnClickListener {
                        // Choosing a language returns to the first page, since the old page index
                        // may not exist in the other list.
                        vm.playingLang.value = l
                        vm.currentLabel.value = text
                        vm.currentPage.value = 0
                    }
                })
            }
        }
        // Ceiling division: 120 episodes give (120 + 49) / 50 = 3 pages, labelled 1-50, 51-100 and
        // 101-120.
        val pages = (list.size + PAGE_SIZE - 1) / PAGE_SIZE
        // Clamps a stale page index into range. With no episodes, pages is 0 and current becomes
        // 0.
        val current = page.coerceIn(0, (pages - 1).coerceAtLeast(0))
        pageRow.removeAllViews()
        // A single page shows no page chips.
        if (pages > 1) {
            repeat(pages) { p ->
                val label = "${p * PAGE_SIZE + 1}-${minOf((p + 1) * PAGE_SIZE, list.size)}"
                pageRow.addView(makeChip(label, requireContext(), false).apply {
                    isChecked = p == current
                    setOnClickListener { vm.currentPage.value = p }
                })
            }
        }
        // Shows the current page's slice. On page 2 of 120 episodes it drops 100 and takes the
        // last 20.
        adapter.items = list.drop(current * PAGE_SIZE).take(PAGE_SIZE)
    }

    /** Shows the page holding episode [absIdx] of all episodes and focuses it. */
    private fun focusEpisode(absIdx: Int) {
        // absIdx indexes the full episode list, and an index out of range is ignored.
        val ep = vm.episodes.value.getOrNull(absIdx) ?: return
        val list = shown(vm.episodes.value, vm.tmList.value, vm.subList.value, vm.playingLang.value)
        // The episode may not be in the language being shown, for example a Vietsub episode while
        // Thuyết minh is chosen. In that case nothing changes.
        val pos = list.indexOf(ep).takeIf { it >= 0 } ?: return
        // Example: position 73 goes to page 1, cell 23. The post lets the grid lay out before the
        // cell is looked up. If that cell has no view holder yet, nothing gets focus.
        vm.currentPage.value = pos / PAGE_SIZE
        grid.post { grid.findViewHolderForAdapterPosition(pos % PAGE_SIZE)?.itemView?.requestFocus() }
    }

    private inner class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Each assignment rebinds the whole grid; there is no diffing.
         */
        var items: List<Episode> = emptyList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(makeChip("", parent.context, false).apply { applyFocusRing() }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val ep = items[position]
            // The index in the full list, found by equality, so both the checked state and the
            // pick use the same numbering as playingAbsIdx.
            val absIdx = vm.episodes.value.indexOf(ep)
            (holder.itemView as MaterialButton).apply {
                // An episode with a blank name shows its title instead.
                text = ep.name.ifBlank { ep.title }
                isChecked = absIdx == vm.playingAbsIdx.value
                // The pick reaches the host only if the activity implements EpisodePickListener;
                // otherwise the click does nothing.
                setOnClickListener { (activity as? EpisodePickListener)?.onEpisodePicked(absIdx, ep) }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 50
        private const val COLUMNS = 4
    }
}
