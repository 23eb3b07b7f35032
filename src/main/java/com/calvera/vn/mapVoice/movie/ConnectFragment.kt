/*
 * Lets the user pick a TV from discovered devices, type an IP or rescan, and keeps a username and
 * avatar in app-internal files. Two coroutines collect the shared view model's connection state
 * and device list, updating the status title, hiding manual IP entry once connected, and filling
 * the device list. A picked image is re-encoded as PNG into filesDir, then shown and uploaded with
 * the current name when a host is known. The username is saved only on Done and only with five or
 * more characters.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.databinding.FragmentConnectBinding
import java.io.File
import kotlinx.coroutines.launch

class ConnectFragment : Fragment(R.layout.fragment_connect){

    lateinit var binding: FragmentConnectBinding
    /**
     * Scoped to the host activity, so other fragments of the same activity share this connection
     * state and device list.
     */
    private val vmServer by activityViewModels<PlayerStateViewModel>()

    // pick avatar
    private val pickAvatarLauncher =
        registerForActivityResult(ActivityResultContracts.OpenDocument())
        { uri ->
            uri ?: return@registerForActivityResult
            // Keeps read access to the picked document beyond this callback.
            requireContext().contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )

            // Must run before loadAvatar, which reads the internal copy rather than the URI.
            saveAvatarToInternal(uri)
            loadAvatar()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        // danh sach TV
        val listDevices = view.findViewById<ListView>(R.id.allDevices)
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        // The tapped index is looked up in the current device list, which matches the adapter
        // because the adapter is filled from that list in the same order.
        listDevices.setOnItemClickListener { _, _, i, _ ->
            val device = vmServer.deviceList.value[i]
            vmServer.connectManual(device.host)
            // An empty list makes the device-list collector below hide the ListView.
            vmServer._deviceList.value = emptyList()
        }

        // Assigned before setupUi and loadAvatar, which both use the binding.
        binding = FragmentConnectBinding.bind(view)
        binding.tvIpTitle.visibility = View.VISIBLE
        binding.edtIp.visibility = View.VISIBLE
        // Falls back to a default name when no username file has been saved yet.
        val name = loadUsername() ?: "Super-Karaoke"
        binding.edtUsername.setText(name)
        setupUi()
        loadAvatar()


        // listen connectionState
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs on the view lifecycle scope, so collection stops when the view is destroyed.
            vmServer.connection.collect { state ->

                when(state) {
                    ConnectionState.Idle -> {
                    }
                    ConnectionState.Scanning -> {
                        binding.tvConnectedTitle.visibility = View.VISIBLE
                        binding.tvConnectedTitle.text = "Đang tìm TV..."
                    }
                    is ConnectionState.Connected -> {
                        val device = state.device
                        val modelTV = "${device.name}-${device.model}"
                        binding.tvConnectedTitle.visibility = View.VISIBLE
                        binding.tvConnectedTitle.text ="Đã kết nối $modelTV"
                        // Once connected, manual IP entry stays hidden until the view is
                        // recreated.
                        binding.tvIpTitle.visibility = View.GONE
                        binding.edtIp.visibility = View.GONE
                    }
                    is ConnectionState.Failed -> {
                        // Failure only hides the title; Idle leaves it as it was.
                        binding.tvConnectedTitle.visibility = View.GONE
                    }
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            vmServer.deviceList.collect { list ->
                if (list.isNotEmpty()) {
                    listDevices.isVisible = true
                    listDevices.adapter = adapter
                    // Clearing first replaces the rows; two devices give two "name (host)" rows.
                    adapter.clear()
                    adapter.addAll(list.map { "${it.name} (${it.host})" })
                } else {
                    listDevices.isVisible = false
                }
            }
        }
    }

    private fun setupUi() {
        // enter ip
        binding.edtIp.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val ip = binding.edtIp.text.toString().trim()
                // Blank input is ignored, but the Done action is still reported as handled.
                if (ip.isNotEmpty()) {
                    vmServer.connectManual(ip)
                }
                true
            } else {
                false
            }
        }
        // enter Username
        binding.edtUsername.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard is hidden even when submit rejects the name.
                submit()

                val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE)
                        as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                v.clearFocus()
                true
            } else {
                false
            }
        }

        binding.btnReset.setOnClickListener {
            // Any exception from scanning is swallowed, so the button gives no error feedback.
            try {
                vmServer.scanAllDevice()
            }
            catch (_: Exception) {}
        }

        binding.btnPickAvatar.setOnClickListener {
            pickAvatar()
        }

    }

    private fun pickAvatar() {
        pickAvatarLauncher.launch(arrayOf("image/*"))
    }

    private fun submit(){
        val name = binding.edtUsername.text.toString().trim()
        // For example, "Anna" (4 characters) shows the error and nothing is saved.
        if(name.length < 5){
            binding.edtUsername.error = "Tên có ít nhất 5 ký tự"
            return
        }
        saveUsername(name)
    }

    private fun saveAvatarToInternal(uri: Uri) {
        val input = requireContext().contentResolver.openInputStream(uri) ?: return
        // If the image cannot be decoded, nothing is written and any earlier avatar stays.
        val bitmap = input.use { BitmapFactory.decodeStream(it) } ?: return

        val file = File(requireContext().filesDir, "avatar.png")
        file.outputStream().use {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
        }
    }

    private fun loadAvatar() {
        val file = File(requireContext().filesDir, "avatar.png")
        if (!file.exists()) return

        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        binding.imgAvatar.setImageBitmap(bitmap)

        // send avatar
        val ip = vmServer.requireHost() ?: return
        val name = binding.edtUsername.text.toString().trim()
        vmServer.uploadProfile(ip, name)
    }

    private fun saveUsername(name: String) {
        val file = File(requireContext().filesDir, "username.txt")
        // Overwrites any earlier name.
        file.writeText(name)
    }

    private fun loadUsername(): String? {
        val file = File(requireContext().filesDir, "username.txt")
        return if (file.exists()) file.readText() else null
    }
}
