package com.calvera.vn.mapVoice.movie

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.databinding.FragmentYoutubeSearchBinding

/**
 * The phone's search tab: the search bar, with the button that opens the connect screen.
 */
class YoutubeSearchFragment : Fragment(R.layout.fragment_youtube_search) {

    private lateinit var binding: FragmentYoutubeSearchBinding
    private val uiVm: ControllerUiViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentYoutubeSearchBinding.bind(view)
        binding.btnConnect.setOnClickListener { uiVm.requestOpenConnect() }
    }
}
