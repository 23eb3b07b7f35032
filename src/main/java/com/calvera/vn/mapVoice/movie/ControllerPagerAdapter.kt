/*
 * Supplies a fixed two ViewPager2 pages: position 0 builds a YoutubeSearchFragment, any other
 * position a PlaylistFragment.
 */
package com.calvera.vn.mapVoice.movie

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ControllerPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount(): Int = 2
    override fun createFragment(position: Int): Fragment =
        if (position == 0) YoutubeSearchFragment() else PlaylistFragment()
}
