/*
 * Shows the channel list. On Android TV it shows a grouped list topped by a recently watched
 * group; elsewhere it shows a flat list. Both lists are rebuilt whenever the view model's server
 * list or the channel history emits. The view model's playing URL drives the "now playing" marker
 * and suppresses re-picking the current channel. Picks are passed to the hosting activity through
 * Callback as an index into the flat server list, so that activity must implement Callback to
 * react.
 */
package com.calvera.vn.mapVoice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvera.vn.mapVoice.movie.ChannelHistoryManager
import com.calvera.vn.mapVoice.movie.PlayVM
import com.calvera.vn.mapVoice.movie.PlayVMFactory
import com.calvera.vn.mapVoice.movie.isAndroidTV
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ChannelListFragment : Fragment() {

    interface Callback { fun onChannelPicked(position: Int) }

    private lateinit var rv: RecyclerView
    private var channelAdapter: ChannelAdapter? = null
    private var channelGroupAdapter: ChannelGroupAdapter? = null
    private var channels: List<Channel> = emptyList()
    private var playingUrl: String? = null

    /**
     * The view model is scoped to the activity, so this fragment shares the PlayVM instance the
     * activity uses.
     */
    private val vm: PlayVM by activityViewModels {
        PlayVMFactory(requireActivity().application)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_channel_list, container, false)
        rv = v.findViewById(R.id.recycler)

        if (isAndroidTV(requireContext())) {
            // The index comes from searching the flat list by URL. A history entry whose URL is
            // missing from the server list yields -1.
            channelGroupAdapter = ChannelGroupAdapter(
                onClickHeader = {
                    openPanelEditFragment()
                },
                onChannelClick = { channel ->
                    if (channel.url == playingUrl) return@ChannelGroupAdapter
                    if (channel.url == "Kênh vừa xem") {
                        // The clear entry is recognised by its URL, which equals the history
                        // label; clicking it clears the history instead of playing anything.
                        ChannelHistoryManager.clearChannel(requireContext())
                        return@ChannelGroupAdapter
                    }
                    val index = channels.indexOfFirst { it.url == channel.url }
                    (activity as? Callback)?.onChannelPicked(index)
                }
            )

            (rv as? VerticalGridView)?.apply {
                // Uses a single column, and focus movement keeps the focused row aligned while
                // scrolling.
                setNumColumns(1)
                setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED)
                setHasFixedSize(true)
            }

            rv.adapter = channelGroupAdapter
        } else {
            rv.layoutManager = LinearLayoutManager(requireContext())
            // The phone adapter reports positions in the submitted server list, which matches the
            // indexes of channels.
            channelAdapter = ChannelAdapter { pos ->
                (activity as? Callback)?.onChannelPicked(pos)
            }
            rv.adapter = channelAdapter
        }

        // ✅ Quan trọng: reset lại focus cho danh sách
        rv.isFocusable = false  // ngăn RecyclerView tự focus mặc định
        rv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

        // ✅ Cho hiệu ứng focus vẽ ra ngoài khung để dễ thấy
        rv.clipToPadding = false
        rv.clipChildren = false

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The collectors run only while the view is at least STARTED; they are cancelled on stop
        // and relaunched on start.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // combine emits only after both flows have produced a value, then on every
                    // later change. collectLatest drops an unfinished rebuild when newer data
                    // arrives.
                    combine(vm.serverList, ChannelHistoryManager.history) { list, his -> list to his }
                        .collectLatest { (list, his) ->
                            channels = list.toMutableList()
                            val groups = groupChannels(list)

                            // This entry has the history label as its URL, which is how click
                            // handlers and the presenter recognise it.
                            val clearChannel = Channel("Xóa tất cả", "Kênh vừa xem")
                            val channelGroups = buildList {
                                if (his.isNotEmpty()) {
                                    // The history group appears only when history is non-empty. It
                                    // goes first, its clear entry is last, and its startIndex is
                                    // fixed at 1000.
                                    add(ChannelGroup("Kênh vừa xem", his + clearChannel, 1000))
                                }
                                addAll(groups)
                            }

                            // Only one adapter is non-null, depending on the device branch taken
                            // in onCreateView.
                            channelGroupAdapter?.submitList(channelGroups)
                            channelAdapter?.submitList(list)
                        }
                }

                launch {
                    vm.playingChannelUrl.collectLatest { playing ->
                        playingUrl = playing
                        channelGroupAdapter?.updatePlayingUrl(playing)
                    }
                }
            }
        }
    }

    /**
     * Adds the picker over the channelPanel container on the back stack, so pressing back removes
     * it.
     */
    internal fun openPanelEditFragment() {
        parentFragmentManager.beginTransaction()
            .add(R.id.channelPanel, ChannelPickerFragment(), "channel_edit_fav")
            .addToBackStack("edit")
            .commit()
    }
}

/**
 * Returns the first group and channel indexes whose URL matches, or null for a null or empty URL
 * or no match. For groups [[a, b], [c]] and URL c, it returns (1, 0). Because the history group
 * comes first, a channel also present there matches in the history group.
 */
fun findChannelByUrl(
    groups: List<ChannelGroup>,
    playingUrl: String?
): ChannelPos? {

    if (playingUrl.isNullOrEmpty())
        return null

    groups.forEachIndexed { gIndex, group ->

        group.channels.forEachIndexed { cIndex, channel ->

            if (channel.url == playingUrl) {

                return ChannelPos(gIndex, cIndex)

            }

        }

    }

    return null
}
