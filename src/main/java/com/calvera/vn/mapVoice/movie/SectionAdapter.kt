/*
 * Feeds a RecyclerView with one search header row followed by one horizontal poster row per
 * non-empty movie section, and lets ListAdapter diff the rows through SectionDiffCallback.
 * submitSections builds the row list, getItemViewType maps each row to a holder type, and
 * onBindViewHolder gives the header the current typeSearch label and each section its movies. The
 * header holder owns the search field, its keyword history popup and the submit path into
 * PlayVM.setQueryMovie. The item holder builds a leanback poster grid and, when PlayVM reports a
 * horizontal layout, loads details of the focused movie in a cancellable coroutine on the shared
 * scope.
 */
package com.calvera.vn.mapVoice.movie

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.calvera.vn.mapVoice.R
import com.calvera.vn.mapVoice.provider.KKFilm
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The scope is passed to every item holder, so the detail-loading jobs they launch are bound to
 * that scope rather than to any holder's lifetime.
 */
class SectionAdapter(
    private val onHeaderClick: () -> Unit,
    private val onMovieClick: (MovieSearch) -> Unit,
    private val scope: CoroutineScope,
    private  val vmPlay: PlayVM
) : ListAdapter<SectionRow, RecyclerView.ViewHolder>(SectionDiffCallback()) {

    /**
     * The header is always at position 0 because submitSections puts it first, so TYPE_HEADER only
     * ever maps to that position.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
    }
    /**
     * This label source is read on every header bind, and its initial value is the same text that
     * bind falls back to.
     */
    private var typeSearch: String  = "Tìm Kiếm"

    fun updateType(newType: String) {
        typeSearch = newType
        // Only position 0 is rebound, which relies on the header always being the first row.
        notifyItemChanged(0)
    }
    /**
     * Sections with no movies are dropped but the header is always kept. For example, sections A,
     * B and C holding 5, 0 and 2 movies give the rows Header, A, C.
     */
    fun submitSections(newSections: List<MovieSection>) {
        val rows = mutableListOf<SectionRow>()
        rows.add(SectionRow.Header)
        newSections.filter { it.movies.isNotEmpty() }
            .forEach { rows.add(SectionRow.SectionItem(it)) }

        submitList(rows) // tự diff nhờ ListAdapter
    }
    /**
     * The when has no else branch, so a new SectionRow subtype needs a case here and in
     * onBindViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is SectionRow.Header -> TYPE_HEADER
            is SectionRow.SectionItem -> TYPE_ITEM
        }

    /**
     * Any view type other than TYPE_HEADER gets a section holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = if (viewType == TYPE_HEADER) {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_header_button, parent, false)
        HeaderViewHolder(view)
    } else {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_section, parent, false)
        ItemViewHolder(view, scope) // truyền scope vào ItemViewHolder
    }

    /**
     * The casts match because getItemViewType picks the holder type from the same row class that
     * is checked here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {

            is SectionRow.Header ->
                (holder as HeaderViewHolder).bind(onHeaderClick,typeSearch,vmPlay)

            is SectionRow.SectionItem ->
                (holder as ItemViewHolder).bind(item.section, onMovieClick,vmPlay)
        }
    }

    // ===== ViewHolders =====
    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val btnType: MaterialButton = view.findViewById(R.id.btnType)
        private val searchBar = view.findViewById<EditText>(R.id.search_bar)
        /**
         * Holds the most recent history popup, so inputDone and loss of focus can dismiss it.
         */
        private var popupWindow: PopupWindow? = null
        /**
         * Reads the stored history again each time the search bar gains focus. With no history, no
         * popup is created.
         */
        private fun showHistoryPopup(vmPlay: PlayVM,anchor: View) {
            val context = anchor.context
            val history = SearchHistoryManager.getHistory(context)
            if (history.isEmpty()) return // không hiện nếu không có lịch sử

            val popupView = LayoutInflater.from(context)
                .inflate(R.layout.popup_search_history, null)
            popupWindow = PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                false
            ).apply {
                // A non-focusable popup leaves keyboard focus in the search bar. Outside touches
                // close it, and the transparent background shows only the chips.
                isFocusable = false           // không focus để user vẫn gõ tiếp
                isOutsideTouchable = true
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }

            val historyContainer = popupView.findViewById<LinearLayout>(R.id.historyContainer)

            for (keyword in history) {
                val itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_keyword_chip, historyContainer, false) as LinearLayout
                val tvKeyword = itemView.findViewById<TextView>(R.id.tvKeyword)
                val btnDelete = itemView.findViewById<ImageView>(R.id.btnDelete)

                tvKeyword.text = keyword

                // Tapping a chip fills the field, moves the cursor to the end and submits it
                // exactly as pressing Enter would.
                tvKeyword.setOnClickListener {
                    searchBar.setText(keyword)
                    searchBar.setSelection(keyword.length)
                    inputDone(vmPlay,anchor)
                }

                // Deleting removes the keyword from storage and from the open popup without
                // closing it.
                btnDelete.setOnClickListener {
                    SearchHistoryManager.removeKeyword(context, keyword)
                    historyContainer.removeView(itemView)
                }

                historyContainer.addView(itemView)
            }
            // Drops the popup below the anchor, offset 8 px down.
            popupWindow?.showAsDropDown(anchor, 0, 8)
        }
        /**
         * Submits the field text as the movie query, stores it in the history, then closes the
         * popup and keyboard. Clearing focus also fires the search bar's focus listener, which
         * calls dismiss again. Empty text is passed on unchanged.
         */
        private fun inputDone(vm: PlayVM,v:View){
            vm.setQueryMovie(searchBar.text.toString())
            SearchHistoryManager.addKeyword(v.context, searchBar.text.toString())
            popupWindow?.dismiss()
            val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            v.clearFocus()
        }
        fun bind(onClick: () -> Unit, type: String, vmPlay: PlayVM) {
            // The lowercased type is compared against each queryMain entry. On a match the label
            // is "Phim " plus the title-cased type, otherwise it is the default search text.
            val text = if (queryMain.any { it == type.lowercase() }) "Phim ${type.toTitleCase()}" else "Tìm Kiếm"
            btnType.text = text
            // Each bind replaces the listeners set by earlier binds, so a recycled header never
            // keeps stale callbacks.
            btnType.setOnClickListener { onClick() }
            // On focus the button turns red, grows to 1.1 scale and rises to 16 elevation over 150
            // ms. Losing focus restores the green tint and normal size.
            btnType.setOnFocusChangeListener { v, hasFocus ->
                val colorFocused = "#D32F2F".toColorInt()
                val colorNormal = "#4CAF50".toColorInt()
                (v as MaterialButton).backgroundTintList =
                    ColorStateList.valueOf(if (hasFocus) colorFocused else colorNormal)
                v.animate()
                    .scaleX(if (hasFocus) 1.1f else 1f)
                    .scaleY(if (hasFocus) 1.1f else 1f)
                    .translationZ(if (hasFocus) 16f else 0f)
                    .setDuration(150)
                    .start()
            }
            searchBar.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    showHistoryPopup(vmPlay,v)
                } else {
                    popupWindow?.dismiss()
                }
            }
            // Counts the IME Done action or a hardware Enter key-down as submit. Returning true
            // consumes it, and every other action, including the Enter key-up, falls through as
            // false.
            searchBar.setOnEditorActionListener { v, actionId, event ->
                val isEnterKey = actionId == EditorInfo.IME_ACTION_DONE ||
                        (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)

                if (isEnterKey) {
                    inputDone(vmPlay,v)
                    true
                } else false
            }


        }
    }

    class ItemViewHolder(view: View, private val scope: CoroutineScope) : RecyclerView.ViewHolder(view) {
        private val shimmerLayout: ShimmerFrameLayout = view.findViewById(R.id.shimmerLayout)
        private val shimmerMovieInfo: ShimmerFrameLayout = view.findViewById(R.id.shimmerMovieInfo)
        val tvSection: TextView = view.findViewById(R.id.tvSection)
        val rvMovies: HorizontalGridView = view.findViewById(R.id.rvMovies)
        val movieInfoContainer: LinearLayout = view.findViewById(R.id.movieInfoContainer)
        val tvInfoLeft: TextView = view.findViewById(R.id.tvInfoLeft)
        val tvInfoRight: TextView = view.findViewById(R.id.tvInfoRight)

        /**
         * Holds only the newest detail job, so a new focus cancels the previous load and only the
         * latest movie fills the panel.
         */
        private var infoJob: Job? = null

        /**
         * Hides the loading shimmer and replaces the grid's adapter on every bind. Clipping is
         * turned off so children drawing outside their bounds are not cut off.
         */
        fun bind(section: MovieSection, onClick: (MovieSearch) -> Unit, vmPlay: PlayVM) {
            shimmerLayout.stopShimmer()
            shimmerLayout.visibility = View.GONE
            tvSection.text = section.provider
            tvSection.visibility = View.VISIBLE
            tvSection.animate().alpha(1f).setDuration(400).start()
            rvMovies.clipChildren = false
            rvMovies.clipToPadding = false

            val presenter = MoviePresenter(
                onMovieClick = onClick,
                onMovieFocus = { movie ->
                    if (vmPlay.isHorizontal.value == true)
                    {
                        showMovieInfo(movie)
                    }
                }
            )

            val adapter = ArrayObjectAdapter(presenter)
            adapter.addAll(0, section.movies)
            val bridgeAdapter =ItemBridgeAdapter(adapter)
            rvMovies.adapter = bridgeAdapter
            // The grid keeps all movies of a section in one scrolling row.
            rvMovies.setNumRows(1)
            rvMovies.focusScrollStrategy = HorizontalGridView.FOCUS_SCROLL_ALIGNED


            val spacingPx = itemView.resources.getDimensionPixelSize(R.dimen.poster_spacing)
            // Poster spacing is only set in horizontal mode.
            if (vmPlay.isHorizontal.value == true)
            {
                rvMovies.setItemSpacing(spacingPx)
            }
        }

        private fun showMovieInfo(movie: MovieSearch) {

            infoJob?.cancel()
            // The 200 ms delay acts as a debounce. If focus crosses three posters within 200 ms,
            // the first two jobs are cancelled while waiting and only the last one loads.
            infoJob = scope.launch {
                try {
                    delay(200)
                    shimmerMovieInfo.visibility = View.VISIBLE
                    shimmerMovieInfo.startShimmer()
                    // Lấy provider chính xác

                    val provider = providers[movie.provider] ?: KKFilm

                    // Looks up the provider by the movie's provider key, falls back to KKFilm when
                    // the key is absent, and runs loadInfo on the IO dispatcher.
                    val movieSearch = withContext(Dispatchers.IO) { provider.loadInfo(movie.url) }

                    // A null result yields an empty left column and the placeholder text on the
                    // right.
                    val infoLeftText = movieSearch?.infoLeft ?: ""
                    val infoRightText = movieSearch?.description ?: "Đang cập nhật"

                    withContext(Dispatchers.Main) {
                        tvInfoLeft.text = infoLeftText
                        tvInfoRight.text = infoRightText
                        // The placeholder is centred, while a real description starts at the top
                        // left.
                        tvInfoRight.gravity = when (infoRightText) {
                            "Đang cập nhật" -> Gravity.CENTER
                            else -> Gravity.START or Gravity.TOP
                        }

                        // Đảm bảo bulletColumn luôn cao đúng 5 dòng
                        tvInfoLeft.post {
                            // post waits for a layout pass before reading lineHeight. The five
                            // bullets are rebuilt on every load, each one line high, and the
                            // column is set to five lines. A lineHeight of 30 px gives a 150 px
                            // column.
                            val bulletContainer = movieInfoContainer.findViewById<LinearLayout>(R.id.bulletColumn)
                            bulletContainer.removeAllViews()

                            val lineHeight = tvInfoLeft.lineHeight
                            val maxLines = 5
                            val maxHeight = lineHeight * maxLines

                            repeat(maxLines) {
                                val bullet = TextView(bulletContainer.context).apply {
                                    text = "🔹"
                                    // textSize is in pixels and the setter expects sp, so dividing
                                    // by scaledDensity makes the bullets match the left text.
                                    textSize = tvInfoLeft.textSize / tvInfoLeft.resources.displayMetrics.scaledDensity
                                    setTextColor("#CCCCCC".toColorInt())
                                    gravity = Gravity.CENTER
                                }

                                val params = LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    lineHeight
                                ).apply {
                                    gravity = Gravity.CENTER_HORIZONTAL
                                }

                                bulletContainer.addView(bullet, params)
                            }

                            val lp = bulletContainer.layoutParams.apply {
                                height = maxHeight
                            }
                            bulletContainer.layoutParams = lp
                            // The shimmer stays visible until the bullets are built inside the
                            // posted block.
                            shimmerMovieInfo.stopShimmer()
                            shimmerMovieInfo.visibility = View.GONE
                        }
                    }

                } catch (e: CancellationException) {
                    // Bị huỷ khi chuyển sang phim khác, bỏ qua
                } catch (e: Exception) {
                    // Any other failure is logged and the shimmer is hidden, while the info text
                    // views keep their previous contents.
                    Log.e("showMovieInfo", "Lỗi khi tải thông tin phim", e)
                    shimmerMovieInfo.stopShimmer()
                    shimmerMovieInfo.visibility = View.GONE
                }
            }
        }

    }
}
