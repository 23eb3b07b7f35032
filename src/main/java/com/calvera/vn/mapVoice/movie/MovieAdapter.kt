/*
 * Shows a list of MovieSearch items as focusable poster cards, with updates diffed by url through
 * ListAdapter. Each bind resets the card to a running shimmer with hidden content, fills the title
 * and badges, then starts a Glide poster load. Whether that load succeeds or fails, the shimmer
 * fades out and the content fades in. Clicks and focus gains go to the two constructor callbacks,
 * and focus also scales and raises the card.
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

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.ShimmerFrameLayout
import com.calvera.vn.mapVoice.GlideApp
import com.calvera.vn.mapVoice.R

class MovieAdapter(
    private val onMovieClick: (MovieSearch) -> Unit,
    private val onMovieFocus: (MovieSearch) -> Unit
) : ListAdapter<MovieSearch, MovieAdapter.MovieVH>(MovieDiffCallback) {

    /**
     * Holds only the root view, so each bind looks up the children with findViewById.
     */
    inner class MovieVH(val view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_movie, parent, false)
        /**
         * Both flags let the card take focus, so the focus listener set at bind time can fire.
         */
        view.isFocusable = true
        view.isFocusableInTouchMode = true
        /**
         * Clips the poster and shimmer to the shape of the card's background.
         */
        view.clipToOutline = true
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        return MovieVH(view)
    }

    override fun onBindViewHolder(holder: MovieVH, position: Int) {
        val item = getItem(position)
        val root = holder.view
        val poster = root.findViewById<ImageView>(R.id.imgPoster)
        val title = root.findViewById<TextView>(R.id.tvTitle)
        val subLabel = root.findViewById<TextView>(R.id.subLabel)
        val dubLabel = root.findViewById<TextView>(R.id.dubLabel)
        val episodes = root.findViewById<TextView>(R.id.episodesLabel)
        val shimmer = root.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)
        val content = root.findViewById<LinearLayout>(R.id.contentContainer)
        // A recycled holder may still show the previous item's content, so each bind restarts the
        // shimmer and hides the content until the new poster load ends.
        shimmer.visibility = View.VISIBLE
        shimmer.startShimmer()
        content.alpha = 0f
        title.text = item.title
        episodes.text = item.episodes?.toString().orEmpty()
        subLabel.visibility = if (item.subLabel) View.VISIBLE else View.GONE
        dubLabel.visibility = if (item.dubLabel) View.VISIBLE else View.GONE
        // A null count becomes 0, so the label is hidden for null or 0 and shown for 1 or more.
        episodes.visibility = if ((item.episodes ?: 0) > 0) View.VISIBLE else View.GONE
        GlideApp.with(poster.context)
            .load(item.poster)
            .placeholder(R.drawable.poster)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    fadeOutShimmer(holder)
                    // Returning false lets Glide go on with its own failure handling on the
                    // target.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    fadeOutShimmer(holder)
                    // False lets Glide put the drawable into the poster as usual.
                    return false
                }
            })
            .into(poster)
        // Listeners are replaced on every bind, so they capture this item rather than one from an
        // earlier position.
        root.setOnClickListener { onMovieClick(item) }
        root.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                onMovieFocus(item)
                // The focused card grows to 1.2 times its size and rises 16 px over 200 ms, and
                // losing focus animates it back.
                view.animate().scaleX(1.2f).scaleY(1.2f).translationZ(16f).setDuration(200).start()
            } else {
                view.animate().scaleX(1f).scaleY(1f).translationZ(0f).setDuration(200).start()
            }
        }
    }

    /**
     * The shimmer fades over 300 ms, then stops and is hidden, and its alpha goes back to 1 so the
     * next bind shows it at full opacity.
     */
    private fun fadeOutShimmer(holder: MovieVH) {
        val shimmer = holder.view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer)
        val content = holder.view.findViewById<View>(R.id.contentContainer)
        shimmer.animate().alpha(0f).setDuration(300).withEndAction {
            shimmer.stopShimmer()
            shimmer.visibility = View.GONE
            shimmer.alpha = 1f
        }.start()
        content.animate().alpha(1f).setDuration(300).start()
    }

    object MovieDiffCallback : DiffUtil.ItemCallback<MovieSearch>() {
        /**
         * Rows count as the same entry when their urls match, even if other fields differ.
         */
        override fun areItemsTheSame(oldItem: MovieSearch, newItem: MovieSearch): Boolean {
            return oldItem.url == newItem.url
        }

        override fun areContentsTheSame(oldItem: MovieSearch, newItem: MovieSearch): Boolean {
            // When equals reports a difference, the row is rebound in place.
            return oldItem == newItem
        }
    }
}
