/*
 * Binds an item_youtube_playlist tree whose root is a ConstraintLayout, holding its image, text
 * and container views as fields. It also holds one nested binding for an included layout. The
 * inflate overloads inflate the layout and delegate to bind. bind checks each id in turn and wraps
 * the view found for loadingOverlay in IncludeLottiePhoneBinding before continuing. Any id missing
 * from the tree ends in a NullPointerException naming that id, and no partially filled object is
 * ever returned.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class ItemYoutubePlaylistBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ImageView imgThumb;

  /**
   * Holds the object returned by IncludeLottiePhoneBinding.bind for the included view, not the raw
   * view found under loadingOverlay.
   */
  @NonNull
  public final IncludeLottiePhoneBinding loadingOverlay;

  @NonNull
  public final FrameLayout thumbContainer;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvPlaying;

  @NonNull
  public final TextView tvTitle;

  private ItemYoutubePlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnMore, @NonNull ImageView imgThumb,
      @NonNull IncludeLottiePhoneBinding loadingOverlay, @NonNull FrameLayout thumbContainer,
      @NonNull TextView tvDuration, @NonNull TextView tvMeta, @NonNull TextView tvPlaying,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.imgThumb = imgThumb;
    this.loadingOverlay = loadingOverlay;
    this.thumbContainer = thumbContainer;
    this.tvDuration = tvDuration;
    this.tvMeta = tvMeta;
    this.tvPlaying = tvPlaying;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemYoutubePlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemYoutubePlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflater. Attachment happens through addView
    // when attachToParent is true, which needs a non-null parent or throws NullPointerException.
    View root = inflater.inflate(R.layout.item_youtube_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemYoutubePlaylistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.imgThumb;
      ImageView imgThumb = ViewBindings.findChildViewById(rootView, id);
      if (imgThumb == null) {
        break missingId;
      }

      id = R.id.loadingOverlay;
      // Fetched as a plain View because only its presence is checked here. The next line hands it
      // to IncludeLottiePhoneBinding.bind, and any exception from that call leaves this method
      // without reaching the missing-id message below.
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }
      IncludeLottiePhoneBinding binding_loadingOverlay = IncludeLottiePhoneBinding.bind(loadingOverlay);

      id = R.id.thumbContainer;
      FrameLayout thumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbContainer == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvPlaying;
      TextView tvPlaying = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaying == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root. Any other root type passes all id checks
      // and then throws ClassCastException here.
      return new ItemYoutubePlaylistBinding((ConstraintLayout) rootView, btnMore, imgThumb,
          binding_loadingOverlay, thumbContainer, tvDuration, tvMeta, tvPlaying, tvTitle);
    }
    // id holds the last id tried, which is the first one missing, so the message names that view,
    // such as "...:id/tvTitle".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
