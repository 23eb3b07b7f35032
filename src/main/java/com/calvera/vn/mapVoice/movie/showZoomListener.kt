/*
 * A single-method callback that asks a listener to show zoom controls.
 */
package com.calvera.vn.mapVoice.movie

interface showZoomListener {
    fun showZoomControl()
}
