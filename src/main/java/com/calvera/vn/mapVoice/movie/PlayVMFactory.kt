/*
 * Supplies PlayVM instances for the play screen. Each call to create builds a new
 * PlaylistLocalDataSource and ChannelRepository from the Application, then hands them, with a
 * fixed list of movie providers, to PlayVM. The requested modelClass is never checked, so the
 * result is cast to T without a type check.
 */
package com.calvera.vn.mapVoice.movie

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.calvera.vn.mapVoice.provider.BluFilm
import com.calvera.vn.mapVoice.provider.FilmMoi
import com.calvera.vn.mapVoice.provider.FilmViet
import com.calvera.vn.mapVoice.provider.HoLiTV
import com.calvera.vn.mapVoice.provider.KKFilm
import com.calvera.vn.mapVoice.provider.MotChill
import com.calvera.vn.mapVoice.provider.NguonC
import com.calvera.vn.mapVoice.provider.OFilm
import com.calvera.vn.mapVoice.provider.SieuTamFilm
import com.calvera.vn.mapVoice.provider.Xem14Net
import com.calvera.vn.mapVoice.provider.YanHH3D

/**
 * Looks up provider objects by name, where each key is the object's own name.
 */
val providers: Map<String, MovieProvider> = mapOf(
    "FilmViet" to FilmViet,
    "KKFilm" to KKFilm,
    "OFilm" to OFilm,
    "NguonC" to NguonC,
    "BluFilm" to BluFilm,
    "FilmMoi" to FilmMoi,
    "MotChill" to MotChill,
    "HoLiTV" to HoLiTV,
    "SieuTamFilm" to SieuTamFilm,
    "YanHH3D" to YanHH3D,
    "Xem14Net" to Xem14Net
)

class PlayVMFactory(
    private val app: Application
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val playlistDs = PlaylistLocalDataSource(app)
        val rep = ChannelRepository(playlistDs)

        // Inside create this list hides the top-level providers map, and its order differs from
        // the map's order.
        val providers = listOf(
            FilmViet,
            KKFilm,
            Xem14Net,
            SieuTamFilm,
            NguonC,
            BluFilm,
            MotChill,
            FilmMoi,
            OFilm,
            YanHH3D,
            HoLiTV
        )

        @Suppress("UNCHECKED_CAST")
        return PlayVM(app, rep, providers) as T
    }
}
