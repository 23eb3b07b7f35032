/*
 * Gives typed references to the include_lottie_phone layout: a FrameLayout root holding a Lottie
 * animation view and a text view. It can be inflated on its own, or bound to an include that is
 * already inflated, as FragmentYoutubeSearchBinding.bind does for its loadingOverlay. bind checks
 * the two children first and only then casts the root, which also becomes the loadingOverlay
 * field.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calvera.vn.mapVoice.R;

public final class IncludeLottiePhoneBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animSearch;

  @NonNull
  public final TextView animText;

  /**
   * The same object as rootView, so it is also what getRoot returns.
   */
  @NonNull
  public final FrameLayout loadingOverlay;

  private IncludeLottiePhoneBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animSearch, @NonNull TextView animText,
      @NonNull FrameLayout loadingOverlay) {
    this.rootView = rootView;
    this.animSearch = animSearch;
    this.animText = animText;
    this.loadingOverlay = loadingOverlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeLottiePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeLottiePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets a given parent set layout params without attaching the view.
    View root = inflater.inflate(R.layout.include_lottie_phone, parent, false);
    // A true flag with a null parent fails at the addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeLottiePhoneBinding bind(@NonNull View rootView) {
    // id holds the ID being looked up, so a break reports either animSearch or animText by name.
    int id;
    missingId: {
      id = R.id.animSearch;
      LottieAnimationView animSearch = ViewBindings.findChildViewById(rootView, id);
      if (animSearch == null) {
        break missingId;
      }

      id = R.id.animText;
      TextView animText = ViewBindings.findChildViewById(rootView, id);
      if (animText == null) {
        break missingId;
      }

      // The cast comes after both child checks, so a missing child is reported before a wrong root
      // type could raise ClassCastException.
      FrameLayout loadingOverlay = (FrameLayout) rootView;

      return new IncludeLottiePhoneBinding((FrameLayout) rootView, animSearch, animText,
          loadingOverlay);
    }
    // The resource name comes from the last ID that was tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
