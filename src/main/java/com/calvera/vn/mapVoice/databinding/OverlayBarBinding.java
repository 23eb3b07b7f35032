/*
 * Binds the overlay bar layout: a LinearLayout root holding a mic icon, a Lottie loading
 * animation, a mic container and a text view. Both inflate overloads end in bind. bind resolves
 * the four child views by id in a fixed order and stops at the first one that is absent. Otherwise
 * it builds the binding and also exposes the root as voiceOverlay.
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

import com.airbnb.lottie.LottieAnimationView;
import com.calvera.vn.mapVoice.R;

public final class OverlayBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMic;

  @NonNull
  public final LottieAnimationView loadingAnim;

  @NonNull
  public final FrameLayout micContainer;

  @NonNull
  public final TextView tvText;

  /**
   * Same object as rootView. bind takes it from the root cast rather than from a child lookup.
   */
  @NonNull
  public final LinearLayout voiceOverlay;

  private OverlayBarBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivMic,
      @NonNull LottieAnimationView loadingAnim, @NonNull FrameLayout micContainer,
      @NonNull TextView tvText, @NonNull LinearLayout voiceOverlay) {
    this.rootView = rootView;
    this.ivMic = ivMic;
    this.loadingAnim = loadingAnim;
    this.micContainer = micContainer;
    this.tvText = tvText;
    this.voiceOverlay = voiceOverlay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and a null parent, the addView call below fails. With false, the
    // root comes back detached.
    View root = inflater.inflate(R.layout.overlay_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the error names the first.
      // For example, with tvText and ivMic both absent, id is left at R.id.ivMic.
      id = R.id.ivMic;
      ImageView ivMic = ViewBindings.findChildViewById(rootView, id);
      if (ivMic == null) {
        break missingId;
      }

      id = R.id.loadingAnim;
      LottieAnimationView loadingAnim = ViewBindings.findChildViewById(rootView, id);
      if (loadingAnim == null) {
        break missingId;
      }

      id = R.id.micContainer;
      FrameLayout micContainer = ViewBindings.findChildViewById(rootView, id);
      if (micContainer == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      // No lookup is done for this field. A root that is not a LinearLayout fails on this cast
      // with a ClassCastException.
      LinearLayout voiceOverlay = (LinearLayout) rootView;

      return new OverlayBarBinding((LinearLayout) rootView, ivMic, loadingAnim, micContainer,
          tvText, voiceOverlay);
    }
    // Reached only after a break. getResourceName turns the last assigned id into its resource
    // name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
