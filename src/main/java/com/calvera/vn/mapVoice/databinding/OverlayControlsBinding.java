/*
 * Binds the overlay controls layout, which is inflated straight into a caller-supplied parent
 * rather than under a root of its own. inflate adds the layout's views to the parent, then binds
 * against the parent, so every lookup searches beneath it. bind requires eleven views and throws
 * with the resource name of the first one missing. Four others (ffLabel, ffTimeBar, seekOverlay,
 * tvCurrentTitle) are looked up without a check and may be null in the result.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.DefaultTimeBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.calvera.vn.mapVoice.R;

public final class OverlayControlsBinding implements ViewBinding {
  /**
   * Typed as a plain View because it holds whatever parent the layout was inflated into, or the
   * view passed to bind, rather than a root of this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButtonToggleGroup bottomBar;

  @NonNull
  public final FrameLayout bottomBarContainer;

  @NonNull
  public final MaterialButton btnEpisodes;

  @NonNull
  public final MaterialButton btnMore;

  @NonNull
  public final MaterialButton btnNext;

  @NonNull
  public final MaterialButton btnPlay;

  @NonNull
  public final MaterialButton btnQuality;

  /**
   * Callers must null-check this field, and likewise ffTimeBar, seekOverlay and tvCurrentTitle,
   * since bind stores null when these ids are absent.
   */
  @Nullable
  public final TextView ffLabel;

  @Nullable
  public final DefaultTimeBar ffTimeBar;

  @NonNull
  public final LinearLayout overlayView;

  @NonNull
  public final MaterialButton popupBtnQuality;

  @NonNull
  public final TextView recommendLabel;

  @NonNull
  public final RecyclerView recommendRecycler;

  @Nullable
  public final LinearLayout seekOverlay;

  @Nullable
  public final TextView tvCurrentTitle;

  private OverlayControlsBinding(@NonNull View rootView,
      @NonNull MaterialButtonToggleGroup bottomBar,
      @NonNull FrameLayout bottomBarContainer, @NonNull MaterialButton btnEpisodes,
      @NonNull MaterialButton btnMore, @NonNull MaterialButton btnNext,
      @NonNull MaterialButton btnPlay, @NonNull MaterialButton btnQuality, @Nullable TextView ffLabel,
      @Nullable DefaultTimeBar ffTimeBar, @NonNull LinearLayout overlayView,
      @NonNull MaterialButton popupBtnQuality, @NonNull TextView recommendLabel,
      @NonNull RecyclerView recommendRecycler, @Nullable LinearLayout seekOverlay,
      @Nullable TextView tvCurrentTitle) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.bottomBarContainer = bottomBarContainer;
    this.btnEpisodes = btnEpisodes;
    this.btnMore = btnMore;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnQuality = btnQuality;
    this.ffLabel = ffLabel;
    this.ffTimeBar = ffTimeBar;
    this.overlayView = overlayView;
    this.popupBtnQuality = popupBtnQuality;
    this.recommendLabel = recommendLabel;
    this.recommendRecycler = recommendRecycler;
    this.seekOverlay = seekOverlay;
    this.tvCurrentTitle = tvCurrentTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // There is no parentless overload here, because the views must be placed into an existing
    // group. A null parent is therefore rejected up front.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. Its return value is
    // discarded because bind searches from parent.
    inflater.inflate(R.layout.overlay_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static OverlayControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.bottomBar;
      MaterialButtonToggleGroup bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottomBarContainer;
      FrameLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.btnEpisodes;
      MaterialButton btnEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (btnEpisodes == null) {
        break missingId;
      }

      id = R.id.btnMore;
      MaterialButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNext;
      MaterialButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      MaterialButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnQuality;
      MaterialButton btnQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnQuality == null) {
        break missingId;
      }

      // Optional views: absent in some layout variants.
      TextView ffLabel = ViewBindings.findChildViewById(rootView, R.id.ffLabel);

      DefaultTimeBar ffTimeBar = ViewBindings.findChildViewById(rootView, R.id.ffTimeBar);

      // Required again after the optional pair. A missing overlayView still aborts the bind even
      // though ffLabel and ffTimeBar were already looked up.
      id = R.id.overlayView;
      LinearLayout overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = R.id.popupBtnQuality;
      MaterialButton popupBtnQuality = ViewBindings.findChildViewById(rootView, id);
      if (popupBtnQuality == null) {
        break missingId;
      }

      id = R.id.recommendLabel;
      TextView recommendLabel = ViewBindings.findChildViewById(rootView, id);
      if (recommendLabel == null) {
        break missingId;
      }

      id = R.id.recommendRecycler;
      RecyclerView recommendRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recommendRecycler == null) {
        break missingId;
      }

      // The optional lookups store null silently and never touch id, so the error message always
      // names a required view.
      LinearLayout seekOverlay = ViewBindings.findChildViewById(rootView, R.id.seekOverlay);

      TextView tvCurrentTitle = ViewBindings.findChildViewById(rootView, R.id.tvCurrentTitle);

      // When reached through inflate, the parent itself is stored as rootView, so getRoot returns
      // the container the caller supplied.
      return new OverlayControlsBinding(rootView, bottomBar, bottomBarContainer, btnEpisodes,
          btnMore, btnNext, btnPlay, btnQuality, ffLabel, ffTimeBar, overlayView, popupBtnQuality,
          recommendLabel, recommendRecycler, seekOverlay, tvCurrentTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
