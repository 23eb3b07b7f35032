/*
 * Binds the onboarding layout, whose root is itself a FrameLayout, without any child lookups.
 * Inflation leads to bind, which uses the root for both the rootView and rootOnboarding fields.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvera.vn.mapVoice.R;

public final class OnboardingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout rootOnboarding;

  private OnboardingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout rootOnboarding) {
    this.rootView = rootView;
    this.rootOnboarding = rootOnboarding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    // The explicit check makes a null root fail with a named message before the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view doubles as rootOnboarding. A root that is not a FrameLayout fails here with a
    // ClassCastException.
    FrameLayout rootOnboarding = (FrameLayout) rootView;

    return new OnboardingBinding((FrameLayout) rootView, rootOnboarding);
  }
}
