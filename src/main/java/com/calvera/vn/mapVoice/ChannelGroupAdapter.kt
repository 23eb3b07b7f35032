/*
 * Shows a header row followed by a vertical list of channel groups, each group drawn as a one-row
 * horizontal grid of channels. Group lists go through an AsyncListDiffer whose update callbacks
 * shift every position by one, so the header keeps position 0. getItemCount, getItemViewType and
 * onBindViewHolder use the same offset. The playing URL is stored in the adapter and handed to
 * each group row when it is bound. updatePlayingUrl also pushes it to rows already on screen,
 * using the RecyclerView recorded by the attach and detach callbacks.
 */
package com.calvera.vn.mapVoice

import android.graphics.Color
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

class ChannelGroupAdapter(
    private val onClickHeader: () -> Unit,
    private val onChannelClick: (Channel) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Last URL given to updatePlayingUrl. It is read at bind time, so rows bound or recycled later
     * still get it.
     */
    private var playingUrl: String? = null

    /** The header takes adapter position 0, so each change the diff finds in the list lands one row lower. */
    private val differ = AsyncListDiffer(object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position + 1, count)
        override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position + 1, count)
        override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition + 1, toPosition + 1)
        override fun onChanged(position: Int, count: Int, payload: Any?) = notifyItemRangeChanged(position + 1, count, payload)
    }, AsyncDifferConfig.Builder(GroupDiff).build())

    /**
     * The diff runs off the main thread, and the new list becomes currentList only when it
     * finishes. Right after this call, getItem and getItemCount can still reflect the old list.
     */
    fun submitList(list: List<ChannelGroup>) = differ.submitList(list)

    private fun getItem(index: Int) = differ.currentList[index]

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1

        object GroupDiff : DiffUtil.ItemCallback<ChannelGroup>() {
            /**
             * Groups are matched by name, so two groups with the same name are treated as one
             * item by the diff.
             */
            override fun areItemsTheSame(oldItem: ChannelGroup, newItem: ChannelGroup) =
                oldItem.name == newItem.name
            /**
             * When only a group's channels differ, the diff reports a change and that row is
             * rebound with the new channels.
             */
            override fun areContentsTheSame(oldItem: ChannelGroup, newItem: ChannelGroup) =
                oldItem.channels == newItem.channels
        }
    }

    fun updatePlayingUrl(url: String?) {
        // This also returns when both values are null, so a repeated call touches no rows.
        if (playingUrl == url) return

        playingUrl = url

        // When no RecyclerView is attached, only the stored value changes, and rows pick it up on
        // their next bind.
        recyclerView?.let { rv ->

            for (i in 0 until rv.childCount) {
                val child = rv.getChildAt(i)
                val holder = rv.findViewHolderForAdapterPosition(
                    rv.getChildAdapterPosition(child)
                )

                // The header holder is skipped, so only group rows on screen get the URL here.
                // Off-screen rows read playingUrl when they are rebound.
                if (holder is VH) {
                    holder.updatePlaying(url)
                }
            }
        }
    }

    /**
     * Set and cleared by the attach and detach callbacks below, so that updatePlayingUrl can reach
     * visible holders.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        recyclerView = rv
    }

    override fun onDetachedFromRecyclerView(rv: RecyclerView) {
        super.onDetachedFromRecyclerView(rv)
        recyclerView = null
    }
    override fun getItemCount() = differ.currentList.size + 1 // +1 cho header

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.item_header_channel, parent, false)
            TH(view)
        } else {
            val view = inflater.inflate(R.layout.item_channel_group, parent, false)
            VH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is TH) {
            holder.bind(onClickHeader)
        } else if (holder is VH) {
            // Position 1 reads list index 0, matching the offset the diff callback applies.
            val group = getItem(position - 1) // trừ 1 vì header ở đầu
            holder.bind(group, onChannelClick, playingUrl)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_HEADER else TYPE_ITEM
    }

    class TH(v: View) : RecyclerView.ViewHolder(v) {
        private val btnChannel: MaterialButton = v.findViewById(R.id.btnChannel)

        fun bind(onClickHeader: () -> Unit) {
            // Focus effect chuẩn TV
            btnChannel.setOnFocusChangeListener { view, hasFocus ->
                val normalColor = "#4CAF50"      // Nút khi chưa focus
                val focusedColor = "#03A9F4"     // Nút khi focus (màu xanh dương nổi bật)

                val bgColor = Color.parseColor(if (hasFocus) focusedColor else normalColor)
                (view as MaterialButton).backgroundTintList = ColorStateList.valueOf(bgColor)

                // A focused button grows to 110% and lifts by 16 over 150 ms. Losing focus
                // restores scale 1 and elevation 0.
                view.animate()
                    .scaleX(if (hasFocus) 1.1f else 1f)
                    .scaleY(if (hasFocus) 1.1f else 1f)
                    .translationZ(if (hasFocus) 16f else 0f)
                    .setDuration(150)
                    .start()
            }

            btnChannel.setOnClickListener {
                onClickHeader()
            }
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvGroupTitle)
        val rvGroup: HorizontalGridView = view.findViewById(R.id.rvChannels)

        /**
         * Each row owns its presenter, so the click handler and playing URL set in bind affect
         * only this row's channels.
         */
        private val presenter = ChannelPresenter()
        private val arrayAdapter = ArrayObjectAdapter(presenter)
        private val bridgeAdapter = ItemBridgeAdapter(arrayAdapter)

        init {
            rvGroup.adapter = bridgeAdapter
            rvGroup.setNumRows(1)
            rvGroup.focusScrollStrategy =
                HorizontalGridView.FOCUS_SCROLL_ALIGNED
            rvGroup.setItemSpacing(view.resources.getDimensionPixelSize(R.dimen.poster_spacing))
        }
        fun bind(
            group: ChannelGroup,
            onClick: (Channel) -> Unit,
            playingUrl: String?
        ) {
            title.text = group.name
            presenter.onChannelClick = onClick
            presenter.setPlayingUrl(playingUrl)
            // With no diff callback, the row's items are replaced as a whole on each bind.
            arrayAdapter.setItems(group.channels, null)
        }
        fun updatePlaying(url: String?) {
            // Only the presenter's URL changes here, and the channel items are left as they are.
            presenter.setPlayingUrl(url)
        }
    }
}
