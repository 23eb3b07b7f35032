/*
 * Shows YouTube search results as focusable cards with a title, duration, poster and marks for
 * playing and pending songs. The adapter diffs each new list, inflates item_kara for every holder
 * and binds each song through KaraPH.bind. While Glide loads the poster, a shimmer covers the card
 * and its content is hidden; the Glide listener then fades the shimmer out and the content in. A
 * click adds the song to the playlist through the view model, shows a brief tooltip and calls the
 * onClick callback. The playing mark depends on state that all holders share, set through
 * setCurrentPlayingId.
 */
package com.calvera.vn.mapVoice

import android.animation.AnimatorInflater
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.calvera.vn.mapVoice.databinding.TooltipBinding
import com.calvera.vn.mapVoice.movie.KaraVM
import com.calvera.vn.mapVoice.movie.YoutubeSearch
import com.calvera.vn.mapVoice.movie.formatDurationYoutube

class KaraPresenter (
    private val vm: KaraVM,
    private val onClick: () ->Unit
) : ListAdapter <YoutubeSearch, KaraPresenter.KaraPH> (DIFF) {
    companion object {
        /**
         * Rows are matched by url, so two results with the same url count as one row; contents are
         * compared with ==, so a change such as pending flipping rebinds that row.
         */
        val DIFF= object : DiffUtil.ItemCallback <YoutubeSearch>(){
            override fun areItemsTheSame(oldItem: YoutubeSearch, newItem: YoutubeSearch) = oldItem.url == newItem.url
            override fun areContentsTheSame(oldItem: YoutubeSearch, newItem: YoutubeSearch) = oldItem == newItem
        }
    }
    /**
     * Every holder reads these two fields in bind, so they should change only through
     * setCurrentPlayingId, which rebinds all rows.
     */
    private var playingId: String? = null
    private var isPlaylist = false

    /** Marks the song being played; only the playlist view shows the mark. */
    fun setCurrentPlayingId(id: String?, isPlaylist: Boolean) {
        // Calling again with the same id and mode returns early, so the whole list is not rebound;
        // any change rebinds every row because the old and new playing rows are not tracked by
        // position.
        if (id == playingId && isPlaylist == this.isPlaylist) return
        playingId = id
        this.isPlaylist = isPlaylist
        notifyDataSetChanged()
    }

    /** A short popup over the picked song: it goes to the playlist. */
    private fun showTooltip(anchor: View) {
        val tooltip = TooltipBinding.inflate(LayoutInflater.from(anchor.context))
        tooltip.popupText.text = anchor.context.getString(R.string.addPlaylist)
        val popup = PopupWindow(tooltip.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popup.animationStyle = R.style.WindowAnimFade
        popup.showAsDropDown(anchor)
        // The popup dismisses itself after 1.5 seconds through a post on the anchor; no reference
        // to it is kept elsewhere.
        anchor.postDelayed({ popup.dismiss() }, 1_500)
    }

    inner class KaraPH(val view : View) : RecyclerView.ViewHolder(view) {
        val poster : ImageView = view.findViewById(R.id.imgKara)
        val title : TextView = view.findViewById(R.id.tvKara)
        val shimmer : ShimmerFrameLayout= view.findViewById(R.id.shimmerKara)
        val content : View = view.findViewById(R.id.contentKara)
        val timeKara : TextView = view.findViewById(R.id.timeKara)
        val playing : View = view.findViewById(R.id.playingContainer)
        val pending : View = view.findViewById(R.id.pendingKara)
        fun bind(song: YoutubeSearch, onClick : ()-> Unit) {
            title.text= song.title
            // The check uses videoId rather than url, so playingId must hold a video id; outside
            // the playlist view the mark stays hidden even for the playing song.
            playing.visibility = if (isPlaylist && song.videoId == playingId) View.VISIBLE else View.GONE
            pending.visibility = if (song.pending) View.VISIBLE else View.GONE
            timeKara.text= formatDurationYoutube(song.duration)
            // A recycled holder may still show the previous song's loaded state, so each bind
            // restarts the shimmer and hides the content until stopShimmer runs.
            shimmer. visibility= View.VISIBLE
            shimmer.startShimmer()
            content.alpha = 0f
            view.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                view.context,
                R.animator.focus_elevation
            )
            // Success and failure both call stopShimmer; the listener returns false, so Glide
            // still sets the image or the error result on the poster.
            GlideApp.with(poster.context).load(song.poster).placeholder(R.drawable.poster).listener(glideShimmerListener(this)).into(poster)
            view.setOnClickListener { _ ->
                // Ignore clicks while the holder is not bound to an adapter position
                if(bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                showTooltip(view)
                vm.addPlaylist(song)
                onClick()
            }
            // A focused card grows to 1.2 times its size over 200 ms and shrinks back to 1 when it
            // loses focus.
            view.setOnFocusChangeListener {v,hasFocus ->
                v.animate().scaleX(if(hasFocus) 1.2f else 1f)
                    .scaleY(if(hasFocus) 1.2f else 1f)
                    .setDuration(200).start()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): KaraPH {
        val view =  LayoutInflater.from(parent.context)
            .inflate(R.layout.item_kara, parent, false)
        // Focus is allowed in touch mode as well, so the focus scaling and the focus_elevation
        // animator set in bind can react there too.
        view.isFocusable= true
        view.isFocusableInTouchMode=true
        return KaraPH(view)
    }


    override fun onBindViewHolder(
        h: KaraPH,
        pos: Int
    ) {
        val item = getItem(pos)
        h.bind(item, onClick)
    }


     private fun glideShimmerListener(h: KaraPH): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable?>,
                isFirstResource: Boolean
            ): Boolean {
                stopShimmer(h)
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable?>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                stopShimmer(h)
                return false
            }
        }
    }
    /**
     * The shimmer fades to alpha 0 over 300 ms while the content fades in. The end action then
     * stops and hides the shimmer and resets its alpha to 1, because the next bind only sets
     * visibility and would otherwise show a transparent shimmer.
     */
    private fun stopShimmer(h: KaraPH) {
        h.shimmer.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                h.shimmer.stopShimmer()
                h.shimmer.visibility = View.GONE
                h.shimmer.alpha = 1f
            }
            .start()
        h.content.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }
}
