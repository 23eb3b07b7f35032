/*
 * Binds the layout_mini_controller tree, a FrameLayout root that is exposed again as
 * customController. It holds fullscreen, play/pause and playlist-add buttons, a DefaultTimeBar and
 * two TextViews. The inflate overloads inflate R.layout.layout_mini_controller and pass it to
 * bind. bind resolves each child by its snake_case id in order, takes the root itself for
 * customController, and stops with a NullPointerException naming the first absent id.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class LayoutMiniControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnFullscreen;

  @NonNull
  public final ImageButton btnPlayPause;

  /**
   * The same object as rootView; both fields point to the one FrameLayout root.
   */
  @NonNull
  public final FrameLayout customController;

  @NonNull
  public final TextView exoDuration;

  @NonNull
  public final TextView exoPosition;

  @NonNull
  public final DefaultTimeBar exoProgress;

  @NonNull
  public final ImageButton playlistAdd;

  private LayoutMiniControllerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnFullscreen, @NonNull ImageButton btnPlayPause,
      @NonNull FrameLayout customController, @NonNull TextView exoDuration,
      @NonNull TextView exoPosition, @NonNull DefaultTimeBar exoProgress,
      @NonNull ImageButton playlistAdd) {
    this.rootView = rootView;
    this.btnFullscreen = btnFullscreen;
    this.btnPlayPause = btnPlayPause;
    this.customController = customController;
    this.exoDuration = exoDuration;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.playlistAdd = playlistAdd;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMiniControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutMiniControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only for layout params. addView does the attaching when
    // asked, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.layout_mini_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutMiniControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Checks run in constructor order and stop at the first null. With btn_fullscreen and
      // playlist_add both absent, the message names btn_fullscreen only.
      id = R.id.btn_fullscreen;
      ImageButton btnFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (btnFullscreen == null) {
        break missingId;
      }

      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      // No lookup is made for the root, so it can't produce the missing-view error. A
      // non-FrameLayout root throws ClassCastException here, before the remaining ids are checked.
      FrameLayout customController = (FrameLayout) rootView;

      id = R.id.exo_duration;
      TextView exoDuration = ViewBindings.findChildViewById(rootView, id);
      if (exoDuration == null) {
        break missingId;
      }

      id = R.id.exo_position;
      TextView exoPosition = ViewBindings.findChildViewById(rootView, id);
      if (exoPosition == null) {
        break missingId;
      }

      id = R.id.exo_progress;
      DefaultTimeBar exoProgress = ViewBindings.findChildViewById(rootView, id);
      if (exoProgress == null) {
        break missingId;
      }

      id = R.id.playlist_add;
      ImageButton playlistAdd = ViewBindings.findChildViewById(rootView, id);
      if (playlistAdd == null) {
        break missingId;
      }

      return new LayoutMiniControllerBinding((FrameLayout) rootView, btnFullscreen, btnPlayPause,
          customController, exoDuration, exoPosition, exoProgress, playlistAdd);
    }
    // Reached only by a break, with id set to the missing view, for example "...:id/playlist_add"
    // when that button is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
