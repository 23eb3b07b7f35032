/*
 * Binds each Channel row's name and logo, with the logo loaded through Glide, and turns a click on
 * a row into a position callback. ChannelDiff compares rows by url, and EditChannelAdapter reuses
 * it, so both lists treat two channels with the same url as the same item.
 */
package com.calvera.vn.mapVoice

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvera.vn.mapVoice.databinding.ItemChannelBinding

/** The phone's flat channel list; a click reports the row's position, which is the channel's index in the list. */
class ChannelAdapter(
    private val onClick: (Int) -> Unit
) : ListAdapter<Channel, ChannelAdapter.VH>(ChannelDiff) {

    class VH(val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val channel = getItem(position)
        holder.binding.name.text = channel.name
        GlideApp.with(holder.binding.logo)
            .load(channel.logo)
            .dontAnimate()
            .into(holder.binding.logo)
        holder.binding.root.setOnClickListener {
            // The position is read when the click happens, not captured at bind time, because
            // inserts or removals above the row move it without a rebind. NO_POSITION means the
            // row is leaving the list, so the click is dropped.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onClick(pos)
        }
    }

    object ChannelDiff : DiffUtil.ItemCallback<Channel>() {
        /**
         * Identity is the url, so a channel whose name or logo changed but whose url stayed the
         * same is updated in place. Contents are compared with Channel's equals.
         */
        override fun areItemsTheSame(oldItem: Channel, newItem: Channel) = oldItem.url == newItem.url
        override fun areContentsTheSame(oldItem: Channel, newItem: Channel) = oldItem == newItem
    }
}
