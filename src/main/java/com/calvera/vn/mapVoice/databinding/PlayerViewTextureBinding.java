/*
 * Binds the texture player layout, whose only view of interest is its root, a media3 PlayerView.
 * Both inflate overloads lead to bind, which performs no lookups and just wraps the root after a
 * null check.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;

import com.calvera.vn.mapVoice.R;

public final class PlayerViewTextureBinding implements ViewBinding {
  @NonNull
  private final PlayerView rootView;

  private PlayerViewTextureBinding(@NonNull PlayerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public PlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerViewTextureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerViewTextureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens through addView when
    // requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.player_view_texture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerViewTextureBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a PlayerView fails here with a ClassCastException. No child views are
    // required.
    return new PlayerViewTextureBinding((PlayerView) rootView);
  }
}
