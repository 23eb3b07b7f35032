/*
 * Gives typed references to the gesture_overlay layout, whose FrameLayout root is also exposed as
 * the gestureOverlay field, plus its container, icon, progress bar and text. inflate builds the
 * tree and passes it to bind. bind checks four children in order and throws on the first one
 * missing.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class GestureOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The same object as rootView, because bind casts the root instead of searching for it.
   */
  @NonNull
  public final FrameLayout gestureOverlay;

  @NonNull
  public final LinearLayout overlayContainer;

  @NonNull
  public final ImageView overlayIcon;

  @NonNull
  public final ProgressBar overlayProgress;

  @NonNull
  public final TextView overlayText;

  private GestureOverlayBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout gestureOverlay, @NonNull LinearLayout overlayContainer,
      @NonNull ImageView overlayIcon, @NonNull ProgressBar overlayProgress,
      @NonNull TextView overlayText) {
    this.rootView = rootView;
    this.gestureOverlay = gestureOverlay;
    this.overlayContainer = overlayContainer;
    this.overlayIcon = overlayIcon;
    this.overlayProgress = overlayProgress;
    this.overlayText = overlayText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GestureOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GestureOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so a given parent only contributes layout params. If
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.gesture_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GestureOverlayBinding bind(@NonNull View rootView) {
    // The root is used directly because the child lookups search beneath the root, not the root
    // itself. A root that is not a FrameLayout throws ClassCastException here, before any child is
    // checked.
    FrameLayout gestureOverlay = (FrameLayout) rootView;

    // id tracks the lookup in progress, so the error after the block names the exact missing view.
    // For example, it is R.id.overlayProgress when overlayContainer and overlayIcon were found but
    // the progress bar was not.
    int id;
    missingId: {
      id = R.id.overlayContainer;
      LinearLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.overlayIcon;
      ImageView overlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (overlayIcon == null) {
        break missingId;
      }

      id = R.id.overlayProgress;
      ProgressBar overlayProgress = ViewBindings.findChildViewById(rootView, id);
      if (overlayProgress == null) {
        break missingId;
      }

      id = R.id.overlayText;
      TextView overlayText = ViewBindings.findChildViewById(rootView, id);
      if (overlayText == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as gestureOverlay.
      return new GestureOverlayBinding((FrameLayout) rootView, gestureOverlay, overlayContainer,
          overlayIcon, overlayProgress, overlayText);
    }
    // Resolves the failing ID to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
