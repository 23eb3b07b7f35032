/*
 * Lets callers reach the icon, the two text views, their text block and the ConstraintLayout item
 * of the item_quality layout, all held inside a FrameLayout root. Inflating loads the layout and
 * calls bind, which looks up icon, qualityItem, textBlock, textSub and textTitle in that order. It
 * builds the binding only when all five exist; otherwise it throws naming the first one missing.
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

import com.calvera.vn.mapVoice.R;

public final class ItemQualityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * qualityItem is found among the descendants of the root, so it is a separate view from the
   * FrameLayout that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout qualityItem;

  @NonNull
  public final LinearLayout textBlock;

  @NonNull
  public final TextView textSub;

  @NonNull
  public final TextView textTitle;

  private ItemQualityBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon,
      @NonNull ConstraintLayout qualityItem, @NonNull LinearLayout textBlock,
      @NonNull TextView textSub, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.icon = icon;
    this.qualityItem = qualityItem;
    this.textBlock = textBlock;
    this.textSub = textSub;
    this.textTitle = textTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQualityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the FrameLayout root. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.item_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQualityBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.qualityItem;
      ConstraintLayout qualityItem = ViewBindings.findChildViewById(rootView, id);
      if (qualityItem == null) {
        break missingId;
      }

      id = R.id.textBlock;
      LinearLayout textBlock = ViewBindings.findChildViewById(rootView, id);
      if (textBlock == null) {
        break missingId;
      }

      id = R.id.textSub;
      TextView textSub = ViewBindings.findChildViewById(rootView, id);
      if (textSub == null) {
        break missingId;
      }

      id = R.id.textTitle;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      return new ItemQualityBinding((FrameLayout) rootView, icon, qualityItem, textBlock, textSub,
          textTitle);
    }
    // Suppose textBlock is absent. id still holds R.id.textBlock here, textSub and textTitle were
    // never searched, and the message ends with ":id/textBlock".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
