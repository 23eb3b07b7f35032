/*
 * Shows a playlist of YoutubeSearch items in a RecyclerView and turns user gestures into
 * KaraokeCommand messages sent through PlayerStateViewModel. While a drag is in progress, it only
 * reorders the adapter's own list. It keeps the first source index and the last target index in
 * dragFrom and dragTo, and sends a single "move" command when the drag ends. Removing an item
 * first marks it pending, so its row shows a loading overlay, and long-press dragging is refused
 * while any item in currentList is pending. The drag callbacks are expected in the order
 * onItemSelected, then onItemMove calls, then onItemClear, and startDrag must be assigned before
 * any long press.
 */
package com.calvera.vn.mapVoice.movie

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.calvera.vn.mapVoice.databinding.ItemYoutubePlaylistBinding

class YoutubePlaylistAdapter(private val viewModel: PlayerStateViewModel) :
    ListAdapter<YoutubeSearch, YoutubePlaylistAdapter.VH>(Diff()), ItemMoveCallback {

    init {
        // id ổn định theo videoId
        setHasStableIds(true)
    }

    /**
     * The id is derived from videoId only, so a row keeps its id when it moves or when its other
     * fields change.
     */
    override fun getItemId(position: Int): Long =
        getItem(position).videoId.hashCode().toLong()

    /**
     * Must be assigned before the first long press, because reading an unset lateinit property
     * throws UninitializedPropertyAccessException.
     */
    lateinit var startDrag: (Int) -> Unit

    inner class VH(val binding: ItemYoutubePlaylistBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: YoutubeSearch) {
            binding.tvTitle.text = item.title
            binding.tvDuration.text = formatDurationYoutube(item.duration)
            binding.tvPlaying.visibility =
                if (item.playing) View.VISIBLE else View.GONE

            val loadingOverlay = binding.loadingOverlay.loadingOverlay

            val animSearch = binding.loadingOverlay.animSearch

            // The branch depends on the overlay's current visibility because a recycled holder
            // keeps the previous row's overlay state. A hidden overlay fades in over 120 ms and
            // starts the animation only once fully shown.
            if (item.pending) {
                if (loadingOverlay.visibility != View.VISIBLE) {
                    loadingOverlay.alpha = 0f
                    loadingOverlay.visibility = View.VISIBLE
                    loadingOverlay.animate()
                        .alpha(1f)
                        .setDuration(120)
                        .withEndAction { animSearch.playAnimation() }
                        .start()
                } else if (!animSearch.isAnimating) {
                    // Overlay đã hiện sẵn (do recycle) → chỉ chạy anim nếu chưa chạy
                    animSearch.playAnimation()
                }
            } else if (loadingOverlay.visibility == View.VISIBLE) {
                // ✅ Khi bỏ pending: chỉ clear UI, KHÔNG đụng DB
                animSearch.cancelAnimation()
                // Fades out over 100 ms and sets GONE only at the end, so the fade stays visible.
                loadingOverlay.animate()
                    .alpha(0f)
                    .setDuration(100)
                    .withEndAction {
                        loadingOverlay.visibility = View.GONE
                    }
                    .start()
            }


            binding.tvMeta.text = "${item.uploaderName} • ${formatViewCountDecimal(item.viewCount)} lượt xem"
            Glide.with(binding.imgThumb)
                .load(item.poster)
                .centerCrop()
                .into(binding.imgThumb)

            // Drag bằng long press
            binding.root.setOnLongClickListener {
                // ❌ Nếu có bất kỳ item nào đang pending → không cho drag
                val hasPending = currentList.any { it.pending }
                // Returning true still consumes the long press when dragging is refused.
                if (hasPending) return@setOnLongClickListener true
                // The position is read at press time rather than captured at bind, since the row
                // may have moved; it is NO_POSITION when the holder is not currently bound.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    startDrag(pos)
                }
                true
            }

            binding.btnMore.setOnClickListener { v ->
                showPopup(v,item)
            }
        }
    }

    fun showPopup(v: View, t: YoutubeSearch) {
        // Menu item ids 1 and 2 are matched in the click listener below to play and remove.
        val popup = PopupMenu(v.context, v, Gravity.CENTER)
        popup.menu.add(0, 1, 0, "Phát ngay")
        popup.menu.add(0, 2, 1, "Xóa")

        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                1 -> {
                    viewModel.sendCommand(KaraokeCommand(command = "playIndex", videoId = t.videoId))
                }
                2 -> {
                    // The row is marked pending before the remove command is sent, so the loading
                    // overlay shows at once.
                    markPending(t.videoId)
                    viewModel.sendCommand(KaraokeCommand(command = "remove", videoId = t.videoId))
                }
            }
            true
        }
        popup.show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemYoutubePlaylistBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int) =
        holder.bind(getItem(position))

    /**
     * Đánh dấu item đang pending (loading) theo videoId
     */
    fun markPending(id: String) {
        // tắt drag ngay
        val newList = currentList.map {
            // Every row with a matching videoId is marked; copy leaves the other fields unchanged.
            if (it.videoId == id) it.copy(pending = true) else it
        }
        submitList(newList)
    }


    /**
     * These hold -1 whenever no drag is being tracked.
     */
    private var dragFrom = -1
    private var dragTo = -1

    /**
     * Chỉ đổi thứ tự UI (DRAG)
     */
    override fun onItemMove(from: Int, to: Int) {
        // lần đầu drag
        if (dragFrom == -1) {
            // Only the first move of a drag sets dragFrom, so moves 2→3 then 3→4 leave dragFrom 2
            // and dragTo 4.
            dragFrom = from
        }
        dragTo = to

        if (from == to) return

        // currentList is read-only, so a reordered copy is built and submitted.
        val list = currentList.toMutableList()
        val item = list.removeAt(from)
        list.add(to, item)
        submitList(list)
    }

    /**
     * Bắt đầu kéo
     */
    override fun onItemSelected() {
        dragFrom = -1
        dragTo = -1
    }

    /**
     * Kết thúc kéo → GỬI BACKEND 1 LẦN DUY NHẤT
     */
    override fun onItemClear() {
        // A drag of 2→3→2 ends with dragFrom equal to dragTo, so no command is sent.
        if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
            viewModel.sendCommand(
                KaraokeCommand(
                    command = "move",
                    from = dragFrom,
                    to = dragTo
                )
            )
        }
        // The reset happens even when nothing was sent, so the next drag starts clean.
        dragFrom = -1
        dragTo = -1
    }

    class Diff : DiffUtil.ItemCallback<YoutubeSearch>() {
        override fun areItemsTheSame(oldItem: YoutubeSearch, newItem: YoutubeSearch) =
            oldItem.videoId == newItem.videoId

        /**
         * Data class equality compares every field, so toggling playing or pending rebinds the
         * row.
         */
        override fun areContentsTheSame(oldItem: YoutubeSearch, newItem: YoutubeSearch) =
            oldItem == newItem
    }


}
