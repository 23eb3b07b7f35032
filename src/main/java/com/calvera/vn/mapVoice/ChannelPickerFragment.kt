/*
 * Builds a two-column channel editor for D-pad navigation, with a list-selector button above two
 * VerticalGridViews. Both grids are driven by a PlayVM that is shared with the host activity.
 * Choosing an entry in the button's popup switches the view model's query channel and updates the
 * left label. onViewCreated then streams the view model's left and right lists into the two
 * adapters, so onCreateView must have created those adapters first.
 */
package com.calvera.vn.mapVoice

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.button.MaterialButton
import com.calvera.vn.mapVoice.movie.PlayVM
import com.calvera.vn.mapVoice.movie.PlayVMFactory
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

class ChannelPickerFragment : Fragment() {
    /**
     * Scoped to the activity, so other fragments of the same activity get this same PlayVM; the
     * factory receives the Application.
     */
    internal val vm: PlayVM by activityViewModels {
        PlayVMFactory(requireActivity().application)
    }

    private lateinit var leftList: TextView
    private lateinit var rightTitle: TextView
    /**
     * Assigned in onCreateView and read by the collectors started in onViewCreated; touching these
     * before onCreateView throws.
     */
    internal lateinit var leftAdapter: EditChannelAdapter
    internal lateinit var rightAdapter: EditChannelAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_channel_picker, container, false)
        val prefs = requireContext().getSharedPreferences("channels", Context.MODE_PRIVATE)
        // True when the "isListUser" flag is false or was never stored, so a fresh install starts
        // with the first label. This only picks the label and does not call setQueryChannel.
        val isFirstLeft = !prefs.getBoolean("isListUser", false)
        val userPath = File(requireContext().getExternalFilesDir(null), "user_cache.json")

        val rvLeft = view.findViewById<VerticalGridView>(R.id.rvLeft)
        val rvRight = view.findViewById<VerticalGridView>(R.id.rvRight)
        val btnList = view.findViewById<MaterialButton>(R.id.btnList)

        // Starts D-pad focus on the list button rather than on either grid.
        btnList.requestFocus()
        leftList = view.findViewById<TextView>(R.id.leftList)
        rightTitle = view.findViewById<TextView>(R.id.rightTitle)

        leftList.setText(if (isFirstLeft) "Danh sách 1" else "Danh sách 2")

        // Swallow D-pad up so focus stays on the button
        btnList.setOnKeyListener { _, key, event ->
            (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) && key == KeyEvent.KEYCODE_DPAD_UP
        }

        // Menu item ids 1 and 2 are the values matched in the when below; any other id falls
        // through without change.
        btnList.setOnClickListener { v ->
            val popup = PopupMenu(v.context, v, Gravity.CENTER)
            popup.menu.add(0, 1, 0, "Danh sách 1")
            popup.menu.add(0, 2, 1, "Danh sách 2")
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    1 -> {
                        leftList.text = "Danh sách 1"
                        vm.setQueryChannel("server")
                    }

                    2 -> {
                        // Switching to "user" only happens when user_cache.json exists in the
                        // external files dir, where PlaylistLocalDataSource keeps it; otherwise the
                        // label and query channel stay unchanged and a toast is shown.
                        if (userPath.exists()) {
                            leftList.text = "Danh sách 2"
                            vm.setQueryChannel("user")
                        } else {
                            Toast.makeText(v.context, "Bạn chưa thêm danh sách phát", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Returning true marks every click as handled, including the case where only the
                // toast was shown.
                true
            }
            popup.show()
        }

        // The button's tint, its 1.1x scale and elevation, and the visibility of rightTitle all
        // follow focus. The right title is shown only while the button holds focus.
        btnList.setOnFocusChangeListener { v, hasFocus ->
            val color = Color.parseColor(if (hasFocus) "#03A9F4" else "#4CAF50")
            val button = v as MaterialButton
            button.backgroundTintList = ColorStateList.valueOf(color)
            rightTitle.isVisible = hasFocus
            button.animate()
                .scaleX(if (hasFocus) 1.1f else 1.0f)
                .scaleY(if (hasFocus) 1.1f else 1.0f)
                .translationZ(if (hasFocus) 16f else 0f)
                .setDuration(150)
                .start()
        }

        // Both adapters get the same two callbacks, letting a row move focus to the left or right
        // grid. Only the action label passed first differs.
        leftAdapter = EditChannelAdapter("Thêm", viewLifecycleOwner.lifecycleScope, vm, { rvLeft.requestFocus() }, { rvRight.requestFocus() })
        rightAdapter = EditChannelAdapter("Xóa", viewLifecycleOwner.lifecycleScope, vm, { rvLeft.requestFocus() }, { rvRight.requestFocus() })

        // A single column with aligned focus scrolling keeps the focused row at a fixed position
        // while the D-pad moves through the list.
        rvLeft.apply {
            setNumColumns(1)
            setHasFixedSize(true)
            setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED)
            adapter = leftAdapter
        }

        rvRight.apply {
            setNumColumns(1)
            setHasFixedSize(true)
            setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ALIGNED)
            adapter = rightAdapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view lifecycle scope stops collection when the view is destroyed. repeatOnLifecycle
        // cancels both collectors below the fragment's STARTED state and relaunches them on
        // return.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The two lists are collected in separate child coroutines, so an update to one
                // list never waits on the other.
                launch { vm.leftChannelList.collectLatest { leftAdapter.submitList(it) } }
                launch { vm.rightChannelList.collectLatest { rightAdapter.submitList(it) } }
            }
        }
    }

}
