/*
 * Tells DiffUtil how to match section rows: headers always match each other, section items match
 * by provider, and mixed kinds never match.
 */
package com.calvera.vn.mapVoice.movie

import androidx.recyclerview.widget.DiffUtil

class SectionDiffCallback : DiffUtil.ItemCallback<SectionRow>() {
    override fun areItemsTheSame(oldItem: SectionRow, newItem: SectionRow): Boolean {
        return when {
            oldItem is SectionRow.Header && newItem is SectionRow.Header -> true
            oldItem is SectionRow.SectionItem && newItem is SectionRow.SectionItem ->
                oldItem.section.provider == newItem.section.provider
            else -> false
        }
    }

    override fun areContentsTheSame(oldItem: SectionRow, newItem: SectionRow): Boolean {
        // Uses data-class equality; Header is a single object, so it always equals itself.
        return oldItem == newItem
    }
}
