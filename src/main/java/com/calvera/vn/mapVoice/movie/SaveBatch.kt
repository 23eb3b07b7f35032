/*
 * Saves channels one at a time through PlayVM. Each success is appended to the right-hand list,
 * the state is persisted and a preference flag is set.
 */
package com.calvera.vn.mapVoice.movie

import androidx.core.content.edit

import com.calvera.vn.mapVoice.Channel

suspend fun saveBatch(
    channels: List<Channel>,
    vm: PlayVM
) {
    channels.forEach { channel ->
        runCatching {
            val isSaved = vm.savePreviewChannel(vm.context, channel)
            if (isSaved) {
                vm._rightChannelList.value += channel
                vm.saveState()
                vm.sharedPref.edit {
                    putBoolean("saveProgramTv", true)
                }
            }
        }
    }
}
