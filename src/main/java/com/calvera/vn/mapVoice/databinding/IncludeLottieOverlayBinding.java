/*
 * Gives typed references to the include_lottie_overlay views, which are inflated straight into a
 * caller-supplied parent. That parent is then bound, so getRoot returns the parent. The
 * animLottie, animSearch and txtAnim fields point at children found under it.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calvera.vn.mapVoice.R;

public final class IncludeLottieOverlayBinding implements ViewBinding {
  /**
   * Holds the parent given to inflate, or any view given to bind. It is never cast, so no
   * particular root class is required.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout animLottie;

  @NonNull
  public final LottieAnimationView animSearch;

  @NonNull
  public final TextView txtAnim;

  private IncludeLottieOverlayBinding(@NonNull View rootView, @NonNull LinearLayout animLottie,
      @NonNull LottieAnimationView animSearch, @NonNull TextView txtAnim) {
    this.rootView = rootView;
    this.animLottie = animLottie;
    this.animSearch = animSearch;
    this.txtAnim = txtAnim;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeLottieOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the required parent at run time, throwing NullPointerException with the message
    // parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, so there is no separate addView
    // step.
    inflater.inflate(R.layout.include_lottie_overlay, parent);
    // Binds parent itself, so the lookups search all of parent's children, including any views it
    // already held.
    return bind(parent);
  }

  @NonNull
  public static IncludeLottieOverlayBinding bind(@NonNull View rootView) {
    // A missing view leaves the labeled block with id still set to that view, so the exception
    // names it.
    int id;
    missingId: {
      id = R.id.animLottie;
      LinearLayout animLottie = ViewBindings.findChildViewById(rootView, id);
      if (animLottie == null) {
        break missingId;
      }

      id = R.id.animSearch;
      LottieAnimationView animSearch = ViewBindings.findChildViewById(rootView, id);
      if (animSearch == null) {
        break missingId;
      }

      id = R.id.txtAnim;
      TextView txtAnim = ViewBindings.findChildViewById(rootView, id);
      if (txtAnim == null) {
        break missingId;
      }

      // rootView is stored as given, with no cast.
      return new IncludeLottieOverlayBinding(rootView, animLottie, animSearch, txtAnim);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
