/*
 * Lets callers reach the eleven views of the item_kara layout through typed fields. These include
 * two ShimmerFrameLayout views and the containers around the poster, the time and the content.
 * Either inflate overload loads the layout and calls bind, which looks up all eleven IDs in
 * alphabetical order of their field names and passes them to the private constructor. The lookup
 * stops at the first absent ID, so later IDs go unchecked and the exception names only that first
 * one. The FrameLayout root is kept apart from these and returned by getRoot.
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

public final class ItemKaraBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView channelKara;

  @NonNull
  public final LinearLayout contentKara;

  @NonNull
  public final ImageView imgKara;

  @NonNull
  public final ShimmerFrameLayout pendingKara;

  @NonNull
  public final LinearLayout playingContainer;

  @NonNull
  public final FrameLayout posterKara;

  @NonNull
  public final ShimmerFrameLayout shimmerKara;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final TextView timeKara;

  @NonNull
  public final LinearLayout timeKaraContainer;

  @NonNull
  public final TextView tvKara;

  /**
   * The parameters follow the same order as the lookups in bind. Several share a type: two
   * ShimmerFrameLayout, two ImageView, three TextView and three LinearLayout. Swapping two
   * arguments of the same type would still compile but would wire the wrong view to a field.
   */
  private ItemKaraBinding(@NonNull FrameLayout rootView, @NonNull TextView channelKara,
      @NonNull LinearLayout contentKara, @NonNull ImageView imgKara,
      @NonNull ShimmerFrameLayout pendingKara, @NonNull LinearLayout playingContainer,
      @NonNull FrameLayout posterKara, @NonNull ShimmerFrameLayout shimmerKara,
      @NonNull ImageView timeIcon, @NonNull TextView timeKara,
      @NonNull LinearLayout timeKaraContainer, @NonNull TextView tvKara) {
    this.rootView = rootView;
    this.channelKara = channelKara;
    this.contentKara = contentKara;
    this.imgKara = imgKara;
    this.pendingKara = pendingKara;
    this.playingContainer = playingContainer;
    this.posterKara = posterKara;
    this.shimmerKara = shimmerKara;
    this.timeIcon = timeIcon;
    this.timeKara = timeKara;
    this.timeKaraContainer = timeKaraContainer;
    this.tvKara = tvKara;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKaraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKaraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attaching here keeps the returned view the item's FrameLayout root. When attachToParent
    // is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.item_kara, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKaraBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.channelKara;
      TextView channelKara = ViewBindings.findChildViewById(rootView, id);
      if (channelKara == null) {
        break missingId;
      }

      id = R.id.contentKara;
      LinearLayout contentKara = ViewBindings.findChildViewById(rootView, id);
      if (contentKara == null) {
        break missingId;
      }

      id = R.id.imgKara;
      ImageView imgKara = ViewBindings.findChildViewById(rootView, id);
      if (imgKara == null) {
        break missingId;
      }

      // pendingKara and shimmerKara share the ShimmerFrameLayout type, so only their IDs tell them
      // apart here.
      id = R.id.pendingKara;
      ShimmerFrameLayout pendingKara = ViewBindings.findChildViewById(rootView, id);
      if (pendingKara == null) {
        break missingId;
      }

      id = R.id.playingContainer;
      LinearLayout playingContainer = ViewBindings.findChildViewById(rootView, id);
      if (playingContainer == null) {
        break missingId;
      }

      id = R.id.posterKara;
      FrameLayout posterKara = ViewBindings.findChildViewById(rootView, id);
      if (posterKara == null) {
        break missingId;
      }

      id = R.id.shimmerKara;
      ShimmerFrameLayout shimmerKara = ViewBindings.findChildViewById(rootView, id);
      if (shimmerKara == null) {
        break missingId;
      }

      id = R.id.timeIcon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.timeKara;
      TextView timeKara = ViewBindings.findChildViewById(rootView, id);
      if (timeKara == null) {
        break missingId;
      }

      id = R.id.timeKaraContainer;
      LinearLayout timeKaraContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeKaraContainer == null) {
        break missingId;
      }

      id = R.id.tvKara;
      TextView tvKara = ViewBindings.findChildViewById(rootView, id);
      if (tvKara == null) {
        break missingId;
      }

      return new ItemKaraBinding((FrameLayout) rootView, channelKara, contentKara, imgKara,
          pendingKara, playingContainer, posterKara, shimmerKara, timeIcon, timeKara,
          timeKaraContainer, tvKara);
    }
    // Suppose the layout lacks only timeIcon. The first seven lookups succeed, and id holds
    // R.id.timeIcon when the block is left. timeKara, timeKaraContainer and tvKara are never
    // searched, and the message names timeIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
