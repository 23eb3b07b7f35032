/*
 * Binds the layout_fullscreen_controller tree, whose FrameLayout root is exposed both as the root
 * and as customController. Its play/pause and quality buttons, a DefaultTimeBar and three
 * TextViews are exposed as fields. The inflate overloads inflate the layout and call bind. bind
 * finds each child by id in a fixed order, reuses the root for customController without a lookup,
 * and throws NullPointerException naming the first missing id.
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

public final class LayoutFullscreenControllerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnPlayPause;

  @NonNull
  public final ImageButton btnQuality;

  /**
   * Refers to the same FrameLayout object as rootView, so changes through either field affect one
   * view.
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
  public final TextView tvCurrentTitle;

  private LayoutFullscreenControllerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnPlayPause, @NonNull ImageButton btnQuality,
      @NonNull FrameLayout customController, @NonNull TextView exoDuration,
      @NonNull TextView exoPosition, @NonNull DefaultTimeBar exoProgress,
      @NonNull TextView tvCurrentTitle) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.btnQuality = btnQuality;
    this.customController = customController;
    this.exoDuration = exoDuration;
    this.exoPosition = exoPosition;
    this.exoProgress = exoProgress;
    this.tvCurrentTitle = tvCurrentTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutFullscreenControllerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutFullscreenControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses the parent only for layout params. Attaching is done by addView, so
    // attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.layout_fullscreen_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutFullscreenControllerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The resource ids are in snake_case while the fields are in camelCase; btnPlayPause reads
      // the view declared as btn_play_pause.
      id = R.id.btn_play_pause;
      ImageButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_quality;
      ImageButton btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
        break missingId;
      }

      // The root is taken directly, with no lookup and no null check, so this step can never
      // trigger the missing-view error. If the root is not a FrameLayout, this cast throws
      // ClassCastException before the later lookups run.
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

      id = R.id.tvCurrentTitle;
      TextView tvCurrentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTitle == null) {
        break missingId;
      }

      return new LayoutFullscreenControllerBinding((FrameLayout) rootView, btnPlayPause, btnQuality,
          customController, exoDuration, exoPosition, exoProgress, tvCurrentTitle);
    }
    // id is the first one not found, and getResourceName expands it, giving, for example,
    // "...:id/exo_progress" when the time bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
