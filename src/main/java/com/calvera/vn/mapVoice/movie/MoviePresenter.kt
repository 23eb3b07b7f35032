/*
 * Presents MovieSearch items as poster cards in a Leanback row. onCreateViewHolder builds a
 * focusable card clipped to its background outline. onBindViewHolder fills the title and badges,
 * shows a shimmer over a hidden content layer while Glide loads the poster, and wires the click
 * and focus callbacks. The Glide listener calls fadeOutShimmer whether the load succeeds or fails,
 * which fades the shimmer out and the content in. Each bind resets the shimmer and content alpha
 * first, since a recycled view may still hold the previous item's faded-in state.
 */
package com.calvera.vn.mapVoice.movie

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.calvera.vn.mapVoice.GlideApp
import com.calvera.vn.mapVoice.R

class MoviePresenter(
    private val onMovieClick: (MovieSearch) -> Unit,
    private val onMovieFocus: (MovieSearch) -> Unit
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_movie, parent, false)

        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // Together with the BACKGROUND outline provider, this clips the card and its children to
        // the outline of the background drawable.
        view.clipToOutline = true
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        // This is an unchecked cast, so any row item that is not a MovieSearch throws
        // ClassCastException here.
        val movie = item as MovieSearch
        val view = viewHolder.view

        val img = view.findViewById<ImageView>(R.id.imgPoster)
        val title = view.findViewById<TextView>(R.id.tvTitle)
        val subLabel = view.findViewById<TextView>(R.id.subLabel)
        val dubLabel = view.findViewById<TextView>(R.id.dubLabel)
        val episodesLabel = view.findViewById<TextView>(R.id.episodesLabel)
        val shimmerContainer = view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)
        val contentContainer = view.findViewById<LinearLayout>(R.id.contentContainer)

        // This restores the loading state on every bind: the shimmer is visible and running, and
        // the content is transparent until fadeOutShimmer runs.
        shimmerContainer.visibility = View.VISIBLE
        shimmerContainer.startShimmer()
        contentContainer.alpha = 0f

        title.text = movie.title
        val epCount = movie.episodes
        // A null episode count gives empty text, and the label is hidden below; a count of 0 or
        // less is written out but also hidden.
        episodesLabel.text = epCount?.toString() ?: ""
        
        subLabel.visibility = if (movie.subLabel) View.VISIBLE else View.GONE
        dubLabel.visibility = if (movie.dubLabel) View.VISIBLE else View.GONE
        episodesLabel.visibility = if (epCount != null && epCount > 0) View.VISIBLE else View.GONE

        GlideApp.with(img.context)
            .load(movie.poster)
            .placeholder(R.drawable.poster)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    fadeOutShimmer(viewHolder)
                    // Returning false does not consume the event, so Glide still applies its own
                    // failure handling to img.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    fadeOutShimmer(viewHolder)
                    // Returning false lets Glide set the loaded drawable into img itself.
                    return false
                }
            })
            .into(img)

        // The click and focus listeners are replaced on each bind, so a recycled view reports the
        // movie it currently shows.
        view.setOnClickListener { onMovieClick(movie) }

        view.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                onMovieFocus(movie)
                // A focused card grows to 1.2 times its size and lifts by 16 in translationZ over
                // 200 ms; losing focus returns it to 1.0 and 0.
                v.animate()
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .translationZ(16f)
                    .setDuration(200)
                    .start()
            } else {
                v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .translationZ(0f)
                    .setDuration(200)
                    .start()
            }
        }
    }

    private fun fadeOutShimmer(viewHolder: ViewHolder) {
        val view = viewHolder.view
        val shimmerContainer = view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)
        val contentContainer = view.findViewById<View>(R.id.contentContainer)

        shimmerContainer.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                // Alpha goes back to 1 after the shimmer is hidden, so the next bind's VISIBLE
                // shows it fully opaque.
                shimmerContainer.stopShimmer()
                shimmerContainer.visibility = View.GONE
                shimmerContainer.alpha = 1f
            }
            .start()

        contentContainer.animate().alpha(1f).setDuration(300).start()
    }

    /**
     * Nothing is released here; all per-item state is reset in onBindViewHolder instead.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
