/*
 * Shows a list of search rows in a RecyclerView, where each row is either a saved history keyword
 * or a suggestion. ListAdapter compares each newly submitted list with the old one through Diff.
 * onCreateViewHolder inflates a row layout, and onBindViewHolder passes the row to VH.bind, which
 * sets the icon, the text and the click handlers. Tapping a row calls onClick with the view and
 * the row's text. The side button, shown only on history rows, calls onDelete with the keyword.
 */
package com.calvera.vn.mapVoice.movie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.calvera.vn.mapVoice.R

class SearchHistoryAdapter(
    private val onClick: (View, String) -> Unit,
    private val onDelete: (String) -> Unit
) : ListAdapter<SearchRow, SearchHistoryAdapter.VH>(Diff()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_history, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        private val icon: ImageView = view.findViewById(R.id.imgIcon)
        private val text: TextView  = view.findViewById(R.id.tvKeyword)
        private val fill: ImageView = view.findViewById(R.id.btnFill)

        /**
         * Views are recycled, so both branches set the button's visibility explicitly. Otherwise a
         * Suggest row could reuse a visible button left by a History row.
         */
        fun bind(row: SearchRow) {
            when (row) {

                is SearchRow.History -> {
                    icon.setImageResource(R.drawable.ic_history)
                    fill.visibility = View.VISIBLE
                    text.text = row.keyword

                    fill.setOnClickListener {
                        onDelete(row.keyword)
                    }
                }

                is SearchRow.Suggest -> {
                    icon.setImageResource(R.drawable.ic_history)
                    fill.visibility = View.GONE
                    text.text = row.keyword
                }
            }

            itemView.setOnClickListener {
                // The text is read from the TextView when the click happens. Just above, it was
                // set to row.keyword for both kinds of row.
                onClick(it, text.text.toString())
            }
        }
    }

    class Diff : DiffUtil.ItemCallback<SearchRow>() {
        override fun areItemsTheSame(a: SearchRow, b: SearchRow): Boolean {
            // The class check runs first, so the casts inside the when cannot fail. A History and
            // a Suggest with the same keyword are treated as different items.
            return a::class == b::class &&
                    when (a) {
                        is SearchRow.History -> a.keyword == (b as SearchRow.History).keyword
                        is SearchRow.Suggest -> a.keyword == (b as SearchRow.Suggest).keyword
                    }
        }

        override fun areContentsTheSame(a: SearchRow, b: SearchRow): Boolean {
            // Contents are compared with SearchRow's own equals. When it reports a difference, the
            // row is bound again.
            return a == b
        }
    }
}
