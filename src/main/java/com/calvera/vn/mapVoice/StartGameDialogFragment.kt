/*
 * Shows an alert with a single OK button that only dismisses it. The message comes from the
 * fragment arguments: the char-sequence entry first, then a string resource id, then a fixed
 * English fallback. newInstance is the way to pass the text.
 */
package com.calvera.vn.mapVoice

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class StartGameDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // The resource lookup runs only when arguments exist and hold no text; with no arguments
        // at all the fixed text is used.
        val msg = arguments?.getCharSequence(ARG_MESSAGE)
            ?: arguments?.let { ctx.getString(it.getInt(ARG_MESSAGE_RES)) }
            ?: "Please enable usb debugging and try again"
        return AlertDialog.Builder(ctx)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { d, _ -> d.dismiss() }
            .create()
    }

    companion object {
        private const val ARG_MESSAGE = "arg_message"
        private const val ARG_MESSAGE_RES = "arg_message_res"

        /**
         * Only ARG_MESSAGE is written here; nothing in this class sets ARG_MESSAGE_RES.
         */
        fun newInstance(message: CharSequence): StartGameDialogFragment =
            StartGameDialogFragment().apply {
                arguments = Bundle().apply { putCharSequence(ARG_MESSAGE, message) }
            }
    }
}
