/*
 * Renders channel cards for a Leanback list: logo, name, a play marker, a focus zoom, and click
 * forwarding through onChannelClick. Bound holders are tracked by channel URL, so setPlayingUrl
 * can toggle the marker on visible cards without rebinding them. onBindViewHolder registers a
 * holder and onUnbindViewHolder removes it.
 */
package com.calvera.vn.mapVoice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.leanback.widget.Presenter

class ChannelPresenter : Presenter() {

    private var playingUrl: String? = null

    /**
     * Keyed by URL, so when two bound cards share a URL only the last one bound is tracked and
     * updated.
     */
    private val holders = mutableMapOf<String, ViewHolder>()

    var onChannelClick: ((Channel) -> Unit)? = null

    fun setPlayingUrl(url: String?) {

        // An unchanged URL skips walking the bound holders.
        if (playingUrl == url) return

        playingUrl = url

        updateVisible()

    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel_tv, parent, false)

        view.isFocusable = true
        view.isFocusableInTouchMode = true

        return ViewHolder(view)

    }

    override fun onBindViewHolder(vh: ViewHolder, item: Any) {
        val v = vh.view
        val channel = item as Channel
        val img = v.findViewById<ImageView>(R.id.imgLogo)
        val name = v.findViewById<TextView>(R.id.tvName)


        // Re-binding a recycled holder under a new URL leaves its old key until unbind.
        holders[channel.url] = vh
        val tvPlay = vh.view.findViewById<TextView>(R.id.tvPlay)
        tvPlay.visibility = if (channel.url == playingUrl) View.VISIBLE else View.GONE
        // click
        vh.view.setOnClickListener {
            onChannelClick?.invoke(channel)
        }
        name.text = channel.name

        // The clear entry gets the delete icon. Its tag is set so a later rebind of this view with
        // a real logo reloads the image.
        if(channel.url == "Kênh vừa xem"){
            img.tag = "local_remove"
            GlideApp.with(img)
                .load(R.drawable.delete)
                .dontAnimate()
                .into(img)

        }else {
            // The tag remembers the last loaded logo, so rebinding the same logo skips the load. A
            // null logo with a null tag loads nothing.
            if (img.tag as? String != channel.logo) {
                img.tag = channel.logo

                GlideApp.with(img)
                    .load(channel.logo)
                    .dontAnimate()
                    .into(img)
            }
        }
        v.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                // The focused card grows to 1.2x and is raised over 200 ms; losing focus reverses
                // this.
                view.animate().scaleX(1.2f).scaleY(1.2f).translationZ(8f).setDuration(200).start()
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(200).start()
            }
        }

    }

    override fun onUnbindViewHolder(vh: ViewHolder) {

        // Removal is by holder identity, so any URL key still pointing at this holder is dropped.
        holders.entries.removeIf { it.value == vh }

    }

    private fun updateVisible() {

        holders.forEach { (url, vh) ->

            vh.view.findViewById<TextView>(R.id.tvPlay).visibility =
                if (url == playingUrl) View.VISIBLE else View.GONE

        }

    }

}
