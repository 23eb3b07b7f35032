package com.calvera.vn.mapVoice.movie

/**
 * What a list adapter hears of a drag that DragItemTouchHelper runs: each hop of the moving row,
 * the drag's start and its end.
 */
interface ItemMoveCallback {
    fun onItemMove(from: Int, to: Int)
    fun onItemSelected()
    fun onItemClear()
}
