package com.calvera.vn.mapVoice.movie

/**
 * 各面板控件的ID集合
 */
data class PanelIds(
    val groupPanelId: Int,
    val karaViewId: Int,
    val overlayViewId: Int,
    val searchPanelId: Int,
    val leftPanelId: Int,
    val rightPanelId: Int,
    val bottomBarId: Int,
    val recommendId: Int,
    val playerViewId: Int
)
