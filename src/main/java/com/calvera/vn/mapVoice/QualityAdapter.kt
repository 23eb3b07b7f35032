/*
 * Shows the available video qualities as a RecyclerView list and marks the row whose height equals
 * the current height with a play icon. ListAdapter diffs new lists with Diff, where a row keeps
 * its identity by url and is redrawn when the item is no longer equal. Taps are forwarded to
 * onClick, except on audio-only rows. updateCurrentHeight changes the marked row by redrawing only
 * the old and new rows rather than the whole list.
 */
package com.calvera.vn.mapVoice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvera.vn.mapVoice.movie.applyFocusRing
import com.calvera.vn.mapVoice.movie.QualityItem

/**
 * current is the height of the playing quality; rows are matched on QualityItem.height.
 */
class QualityAdapter(
    current: Int?,
    private val onClick: (QualityItem) -> Unit
) : ListAdapter<QualityItem, QualityAdapter.QualityVH>(Diff) {

    /**
     * Compared against each row's height in onBindViewHolder; changing it directly would leave
     * stale icons, so it goes through updateCurrentHeight.
     */
    private var currentHeight: Int? = current

    fun getCurrentHeight(): Int? = currentHeight

    /**
     * Only the first row matching each height is notified, and a height with no row (index -1) is
     * skipped. If old and new heights are equal, the same row is simply rebound twice.
     */
    fun updateCurrentHeight(newHeight: Int?) {
        val old = currentHeight
        currentHeight = newHeight
        val oldIndex = currentList.indexOfFirst { it.height == old }
        val newIndex = currentList.indexOfFirst { it.height == newHeight }
        if (oldIndex != -1) notifyItemChanged(oldIndex)
        if (newIndex != -1) notifyItemChanged(newIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_quality, parent, false)
        val qualityItem = view.findViewById<View>(R.id.qualityItem)

        qualityItem.applyFocusRing()

        return QualityVH(view)
    }

    override fun onBindViewHolder(holder: QualityVH, position: Int) {
        val item = getItem(position)
        val isPlaying = item.height == currentHeight
        holder.bind(item, isPlaying, onClick)
    }

    override fun getItemCount(): Int = currentList.size

    class QualityVH(private val v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.textTitle)
        val sub: TextView = v.findViewById(R.id.textSub)
        val icon: ImageView = v.findViewById(R.id.icon)
        val qualityItem: View = v.findViewById(R.id.qualityItem)

        fun bind(q: QualityItem, isPlaying: Boolean, onClick: (QualityItem) -> Unit) {
            title.text = q.label
            // The bitrate is divided by 1000 and shown in kbps. A null codec or bitrate leaves
            // that part empty, but the three-space gap is always kept.
            sub.text = (q.codec ?: "") + "   " + (q.bitrate?.let { (it / 1000).toString() + " kbps" } ?: "")
            // Non-playing rows use GONE so they take no space, and the image is set only for the
            // playing row.
            icon.visibility = if (isPlaying) View.VISIBLE else View.GONE
            if (isPlaying) icon.setImageResource(R.drawable.ic_play_24)
            // The listener is replaced on each bind so it captures the item now in this holder;
            // audio-only rows swallow the tap.
            qualityItem.setOnClickListener {
                if (!q.isAudioOnly) onClick(q)
            }
        }
    }

    object Diff : DiffUtil.ItemCallback<QualityItem>() {
        override fun areItemsTheSame(a: QualityItem, b: QualityItem) = a.url == b.url
        override fun areContentsTheSame(a: QualityItem, b: QualityItem) = a == b
    }
}
