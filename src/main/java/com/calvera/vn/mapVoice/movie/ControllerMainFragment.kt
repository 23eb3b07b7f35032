/*
 * Shows a two-tab controller screen with pages from ControllerPagerAdapter, titled through
 * TabLayoutMediator. When the activity-scoped UI view model emits a non-null openConnect value, it
 * opens ConnectFragment over the screen. Pausing stops the player view model's progress auto-save.
 */
package com.calvera.vn.mapVoice.movie

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.calvera.vn.mapVoice.R

class ControllerMainFragment : Fragment(R.layout.frag_controller_main) {
    override fun onPause() {
        super.onPause()
        // Runs on every pause, so auto-save stops whenever this fragment leaves the foreground.
        vmServer.stopAutoSaveProgress()
    }
    private val vmServer: PlayerStateViewModel by activityViewModels()
    private val uiVm: ControllerUiViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Bound to viewLifecycleOwner so the observer ends with the view; openConnectDone follows
        // each handled value.
        uiVm.openConnect.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            openConnectFragment()
            uiVm.openConnectDone()
        }

        val pager = view.findViewById<ViewPager2>(R.id.pager)
        val tabs = view.findViewById<TabLayout>(R.id.tabs)

        pager.adapter = ControllerPagerAdapter(this)

        // Titles follow the adapter's order: position 0 is search, any other is playlist.
        TabLayoutMediator(tabs, pager) { tab, pos ->
            tab.text = if (pos == 0) "Search" else "Playlist"
        }.attach()
    }

    private fun openConnectFragment() {
        val fm = parentFragmentManager

        // đã mở rồi thì thôi
        if (fm.findFragmentByTag("ConnectFragment") != null) return

        fm.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.containerPhone, ConnectFragment(), "ConnectFragment")
            .addToBackStack("Connect")
            .commit()
    }
}
