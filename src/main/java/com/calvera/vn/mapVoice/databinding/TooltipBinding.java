/*
 * Binds the tooltip layout: a FrameLayout root containing popupContent and popupText views.
 * Inflation leads to bind, which requires popupContent and then popupText. It exposes the root a
 * second time as tooltipContainer and throws naming the first id not found.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class TooltipBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout popupContent;

  @NonNull
  public final TextView popupText;

  /**
   * Alias of rootView: both fields refer to the same FrameLayout.
   */
  @NonNull
  public final FrameLayout tooltipContainer;

  private TooltipBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout popupContent,
      @NonNull TextView popupText, @NonNull FrameLayout tooltipContainer) {
    this.rootView = rootView;
    this.popupContent = popupContent;
    this.popupText = popupText;
    this.tooltipContainer = tooltipContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TooltipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, the parent must be non-null for the addView call below.
    View root = inflater.inflate(R.layout.tooltip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TooltipBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // popupContent is checked first, so if both views are missing the message names
      // popupContent.
      id = R.id.popupContent;
      LinearLayout popupContent = ViewBindings.findChildViewById(rootView, id);
      if (popupContent == null) {
        break missingId;
      }

      id = R.id.popupText;
      TextView popupText = ViewBindings.findChildViewById(rootView, id);
      if (popupText == null) {
        break missingId;
      }

      // Taken from the root cast rather than a lookup. A root that is not a FrameLayout fails with
      // a ClassCastException.
      FrameLayout tooltipContainer = (FrameLayout) rootView;

      return new TooltipBinding((FrameLayout) rootView, popupContent, popupText, tooltipContainer);
    }
    // Only reached by a break from the block above, with id still holding the view that was
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
