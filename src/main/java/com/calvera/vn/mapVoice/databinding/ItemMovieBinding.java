/*
 * Lets callers reach the eight views of the item_movie layout through typed fields. Among them are
 * the poster image and its container, a ShimmerFrameLayout, a content container and four text
 * labels. Either inflate overload loads the layout and calls bind, which looks up each ID in the
 * order the fields are declared and passes the views to the private constructor. The first absent
 * ID stops the lookups and is named in the thrown exception. The FrameLayout root is kept for
 * getRoot.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvera.vn.mapVoice.R;

public final class ItemMovieBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final TextView dubLabel;

  @NonNull
  public final TextView episodesLabel;

  @NonNull
  public final ImageView imgPoster;

  @NonNull
  public final FrameLayout posterContainer;

  @NonNull
  public final ShimmerFrameLayout shimmerContainer;

  @NonNull
  public final TextView subLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Four of the parameters are TextView, so their order must match the call in bind. Swapping
   * dubLabel and subLabel, for example, would compile but bind each field to the other label.
   */
  private ItemMovieBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentContainer, @NonNull TextView dubLabel,
      @NonNull TextView episodesLabel, @NonNull ImageView imgPoster,
      @NonNull FrameLayout posterContainer, @NonNull ShimmerFrameLayout shimmerContainer,
      @NonNull TextView subLabel, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.dubLabel = dubLabel;
    this.episodesLabel = episodesLabel;
    this.imgPoster = imgPoster;
    this.posterContainer = posterContainer;
    this.shimmerContainer = shimmerContainer;
    this.subLabel = subLabel;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMovieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMovieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the item's FrameLayout root, which bind then casts. With
    // attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_movie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMovieBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dubLabel;
      TextView dubLabel = ViewBindings.findChildViewById(rootView, id);
      if (dubLabel == null) {
        break missingId;
      }

      id = R.id.episodesLabel;
      TextView episodesLabel = ViewBindings.findChildViewById(rootView, id);
      if (episodesLabel == null) {
        break missingId;
      }

      id = R.id.imgPoster;
      ImageView imgPoster = ViewBindings.findChildViewById(rootView, id);
      if (imgPoster == null) {
        break missingId;
      }

      id = R.id.posterContainer;
      FrameLayout posterContainer = ViewBindings.findChildViewById(rootView, id);
      if (posterContainer == null) {
        break missingId;
      }

      id = R.id.shimmerContainer;
      ShimmerFrameLayout shimmerContainer = ViewBindings.findChildViewById(rootView, id);
      if (shimmerContainer == null) {
        break missingId;
      }

      id = R.id.subLabel;
      TextView subLabel = ViewBindings.findChildViewById(rootView, id);
      if (subLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new ItemMovieBinding((FrameLayout) rootView, contentContainer, dubLabel, episodesLabel,
          imgPoster, posterContainer, shimmerContainer, subLabel, tvTitle);
    }
    // Suppose only subLabel is missing. The six lookups before it succeed, and id is R.id.subLabel
    // when the block is left. tvTitle is never searched, and the message names subLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
