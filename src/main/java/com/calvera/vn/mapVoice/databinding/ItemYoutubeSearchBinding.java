/*
 * Binds an item_youtube_search tree with a ConstraintLayout root, exposing twelve child views as
 * final fields: rows, images, containers, a ShimmerFrameLayout and six TextViews. The inflate
 * overloads inflate R.layout.item_youtube_search and pass the result to bind. bind resolves the
 * children one by one, in constructor order, and builds the object only after all twelve are
 * found. The first absent id aborts it with a NullPointerException carrying that id's resource
 * name.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvera.vn.mapVoice.R;

public final class ItemYoutubeSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout channelMetaRow;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final FrameLayout playerContainer;

  @NonNull
  public final ShimmerFrameLayout searchKaraPhone;

  /**
   * A child found by id that shares the root's type; it is a separate view from rootView, not the
   * root itself.
   */
  @NonNull
  public final ConstraintLayout thumbContainer;

  @NonNull
  public final TextView tvAdded;

  @NonNull
  public final TextView tvChannel;

  @NonNull
  public final TextView tvDot;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvViewCount;

  private ItemYoutubeSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout channelMetaRow, @NonNull ImageView imgAvatar,
      @NonNull ImageView imgThumbnail, @NonNull FrameLayout playerContainer,
      @NonNull ShimmerFrameLayout searchKaraPhone, @NonNull ConstraintLayout thumbContainer,
      @NonNull TextView tvAdded, @NonNull TextView tvChannel, @NonNull TextView tvDot,
      @NonNull TextView tvDuration, @NonNull TextView tvTitle, @NonNull TextView tvViewCount) {
    this.rootView = rootView;
    this.channelMetaRow = channelMetaRow;
    this.imgAvatar = imgAvatar;
    this.imgThumbnail = imgThumbnail;
    this.playerContainer = playerContainer;
    this.searchKaraPhone = searchKaraPhone;
    this.thumbContainer = thumbContainer;
    this.tvAdded = tvAdded;
    this.tvChannel = tvChannel;
    this.tvDot = tvDot;
    this.tvDuration = tvDuration;
    this.tvTitle = tvTitle;
    this.tvViewCount = tvViewCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only to compute layout params, never to attach. When
    // attachToParent is true, addView attaches the root, and that step throws NullPointerException
    // if parent is null.
    View root = inflater.inflate(R.layout.item_youtube_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemYoutubeSearchBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each check breaks out of the labelled block on the first null, skipping every later
      // lookup. If imgAvatar and tvViewCount are both absent, only imgAvatar is reported.
      id = R.id.channelMetaRow;
      LinearLayout channelMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (channelMetaRow == null) {
        break missingId;
      }

      id = R.id.imgAvatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.imgThumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.playerContainer;
      FrameLayout playerContainer = ViewBindings.findChildViewById(rootView, id);
      if (playerContainer == null) {
        break missingId;
      }

      id = R.id.searchKaraPhone;
      // The declared type of the local decides the cast applied to the generic lookup's result. A
      // view with this id but another class throws ClassCastException here instead of the
      // missing-view error.
      ShimmerFrameLayout searchKaraPhone = ViewBindings.findChildViewById(rootView, id);
      if (searchKaraPhone == null) {
        break missingId;
      }

      id = R.id.thumbContainer;
      ConstraintLayout thumbContainer = ViewBindings.findChildViewById(rootView, id);
      if (thumbContainer == null) {
        break missingId;
      }

      id = R.id.tvAdded;
      TextView tvAdded = ViewBindings.findChildViewById(rootView, id);
      if (tvAdded == null) {
        break missingId;
      }

      id = R.id.tvChannel;
      TextView tvChannel = ViewBindings.findChildViewById(rootView, id);
      if (tvChannel == null) {
        break missingId;
      }

      id = R.id.tvDot;
      TextView tvDot = ViewBindings.findChildViewById(rootView, id);
      if (tvDot == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvViewCount;
      TextView tvViewCount = ViewBindings.findChildViewById(rootView, id);
      if (tvViewCount == null) {
        break missingId;
      }

      // Casting the root needs a ConstraintLayout root. A tree with a different root type clears
      // all id checks and then fails on this cast.
      return new ItemYoutubeSearchBinding((ConstraintLayout) rootView, channelMetaRow, imgAvatar,
          imgThumbnail, playerContainer, searchKaraPhone, thumbContainer, tvAdded, tvChannel, tvDot,
          tvDuration, tvTitle, tvViewCount);
    }
    // Only a break reaches here, so id is the missing one. The message becomes, for example,
    // "Missing required view with ID: ...:id/tvDot".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
