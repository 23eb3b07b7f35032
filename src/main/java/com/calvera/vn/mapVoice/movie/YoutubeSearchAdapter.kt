/*
 * Shows YouTube search results in a RecyclerView list, where each row has a thumbnail, avatar,
 * title, channel, duration, view count and an "added" marker. Rows are diffed by videoId and get
 * stable ids from its hash, and addItem resubmits the list with matching items flagged as added. A
 * PAYLOAD_PLAY_STATE payload only swaps the thumbnail and player container visibility against
 * playingVideoId. A full bind shows a shimmer and a transparent thumbnail, and the Glide listener
 * fades the shimmer out and the thumbnail in when the load ends, whether it succeeds or fails.
 */
package com.calvera.vn.mapVoice.movie

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.calvera.vn.mapVoice.databinding.ItemYoutubeSearchBinding

class YoutubeSearchAdapter(
    private val viewModel: PlayerStateViewModel,
    private val onClick: (YoutubeSearch) -> Unit
) : ListAdapter<YoutubeSearch, YoutubeSearchAdapter.VH>(Diff()) {

    /**
     * Read only on the PAYLOAD_PLAY_STATE path, where it is compared with each row's videoId, so
     * rows change only when they are notified with that payload.
     */
    var playingVideoId: String? = null

    init {
        // Stable ids let RecyclerView match holders by getItemId rather than by position.
        setHasStableIds(true)
    }

    /**
     * Builds a new list in which each item whose videoId equals id is copied with added = true and
     * the others are kept as they are. Diff then sees the changed content and rebinds only those
     * rows, which shows tvAdded. If nothing matches, the new list equals the old one and nothing
     * rebinds.
     */
    fun addItem(id: String) {
        submitList(currentList.map {
            if (it.videoId == id) it.copy(added = true) else it
        })
    }

    /**
     * Drops whatever views were put in the player container, so a recycled holder never shows
     * another video's player; the row shows its thumbnail again.
     */
    override fun onViewRecycled(holder: VH) {
        holder.playerContainer.removeAllViews()
        holder.playerContainer.visibility = View.GONE
        holder.binding.imgThumbnail.visibility = View.VISIBLE
        // tvDuration goes back to VISIBLE because the play-state path may have left it INVISIBLE.
        holder.binding.tvDuration.visibility = View.VISIBLE
    }

    override fun getItemId(position: Int): Long {
        // The same videoId always hashes to the same value, so a row keeps its id after addItem
        // copies it.
        return getItem(position).videoId.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemYoutubeSearchBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return VH(binding)
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        // Only the PAYLOAD_PLAY_STATE payload takes the partial path, which toggles the thumbnail and
        // player visibility without rebinding or reloading images. Any other payload, or none,
        // falls through to a full bind.
        if (payloads.contains(PAYLOAD_PLAY_STATE)) {
            val video = getItem(position)
            val isPlaying = video.videoId == playingVideoId
            holder.binding.apply {
                // 🔥 Player logic
                imgThumbnail.visibility =
                    if (isPlaying) View.GONE else View.VISIBLE

                playerContainer.visibility =
                    if (isPlaying) View.VISIBLE else View.GONE

                // INVISIBLE rather than GONE keeps the duration's space in the layout while the
                // video plays.
                tvDuration.visibility =
                    if (isPlaying) View.INVISIBLE else View.VISIBLE
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = getItem(position)

        holder.bind(item, onClick)
    }

    private fun glideShimmerListener(
        binding: ItemYoutubeSearchBinding
    ) = object : RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            stopShimmer(binding)
            // Returning false lets Glide still put the image, or its error drawable, into
            // imgThumbnail. Both callbacks stop the shimmer, so a failed load does not leave it
            // running.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            stopShimmer(binding)
            return false
        }
    }

    private fun stopShimmer(binding: ItemYoutubeSearchBinding) {

        // The shimmer fades out over 300 ms while the thumbnail fades in from the alpha 0 that
        // bind set.
        binding.searchKaraPhone
            .animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                binding.searchKaraPhone.stopShimmer()
                binding.searchKaraPhone.visibility = View.GONE
                binding.searchKaraPhone.alpha = 1f // reset cho tái sử dụng
            }
            .start()

        binding.imgThumbnail
            .animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }

    // =========================================================
    // DIFF UTIL
    // =========================================================
    class Diff : DiffUtil.ItemCallback<YoutubeSearch>() {
        override fun areItemsTheSame(
            oldItem: YoutubeSearch,
            newItem: YoutubeSearch
        ): Boolean = oldItem.videoId == newItem.videoId

        /**
         * Data-class equality means a change to any field, such as added, makes DiffUtil rebind
         * the row.
         */
        override fun areContentsTheSame(
            oldItem: YoutubeSearch,
            newItem: YoutubeSearch
        ): Boolean = oldItem == newItem
    }

    // =========================================================
    // VIEW HOLDER
    // =========================================================
    inner class VH(
        val binding: ItemYoutubeSearchBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Exposes the binding's player container so onViewRecycled can clear it.
         */
        val playerContainer: android.widget.FrameLayout
            get() = binding.playerContainer

        /**
         * Every bind restarts the shimmer and sets the thumbnail to alpha 0, so the previous
         * item's image stays hidden until the new load ends.
         */
        fun bind(
            item: YoutubeSearch,
            onClick: (YoutubeSearch) -> Unit
        ) {
            binding.tvTitle.text = item.title
            binding.tvChannel.text =
                item.uploaderName

            binding.tvDuration.text =
                formatDurationYoutube(item.duration)

            binding.tvViewCount.text =
                "${formatViewCountDecimal(item.viewCount)} lượt xem"

            binding.tvAdded.visibility = if (item.added) View.VISIBLE else View.GONE

            binding.searchKaraPhone.visibility = View.VISIBLE
            binding.searchKaraPhone.startShimmer()

            binding.imgThumbnail.alpha = 0f

            Glide.with(binding.imgThumbnail)
                .load(item.poster)
                .centerCrop()
                .listener(glideShimmerListener(binding))
                .into(binding.imgThumbnail)

            Glide.with(binding.imgAvatar)
                .load(item.avatar)
                .centerCrop()
                .into(binding.imgAvatar)


            // THUMBNAIL CLICK
            binding.imgThumbnail.setOnClickListener {
                // The lambda captures this bind's item, and only the thumbnail gets a click
                // listener here.
                onClick(item)
            }
        }
    }
}
