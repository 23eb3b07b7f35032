/*
 * Callback interface receiving the StreamFile chosen among available variants.
 */
package com.calvera.vn.mapVoice.movie

interface VariantPickListener {
    fun onVariantPicked(file: StreamFile)
}
