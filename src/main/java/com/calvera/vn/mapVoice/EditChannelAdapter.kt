/*
 * Binds one side of the favourites editor. Each row shows a channel's name and logo and a button
 * captioned with the adapter's label. A click on the button asks PlayVM to add or remove that
 * channel inside the given coroutine scope. D-pad left and right on the button are consumed and
 * passed to the focusLeft and focusRight lambdas, so focus can jump between the two lists.
 */
package com.calvera.vn.mapVoice

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvera.vn.mapVoice.databinding.ItemEditChannelBinding
import com.calvera.vn.mapVoice.movie.PlayVM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One side of the favourites editor: [label] "Thêm" adds the row's channel to the favourites, "Xóa" removes it.
 * D-pad left and right move focus to the other list.
 */
class EditChannelAdapter(
    private val label: String,
    private val scope: CoroutineScope,
    private val vm: PlayVM,
    private val focusLeft: () -> Unit,
    private val focusRight: () -> Unit
) : ListAdapter<Channel, EditChannelAdapter.VH>(ChannelAdapter.ChannelDiff) {

    class VH(val binding: ItemEditChannelBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(ItemEditChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val channel = getItem(position)
        val b = holder.binding
        b.txtName.text = channel.name
        b.btnAction.text = label
        GlideApp.with(b.logoEdit)
            .load(channel.logo)
            .dontAnimate()
            .into(b.logoEdit)
        b.btnAction.setOnClickListener {
            // The VM call runs in scope, so it ends when that scope is cancelled.
            scope.launch {
                // The action depends on label being exactly "Thêm". Any other label, including a
                // differently spelled one, removes the channel.
                if (label == "Thêm") vm.addChannel(channel) else vm.removeChannel(channel)
            }
        }
        /**
         * Only key-down of left and right is consumed. Key-up events and every other key return
         * false, so default handling still applies, including the click from the centre key.
         */
        b.btnAction.setOnKeyListener { _, key, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (key) {
                KeyEvent.KEYCODE_DPAD_LEFT -> { focusLeft(); true }
                KeyEvent.KEYCODE_DPAD_RIGHT -> { focusRight(); true }
                else -> false
            }
        }
    }
}
