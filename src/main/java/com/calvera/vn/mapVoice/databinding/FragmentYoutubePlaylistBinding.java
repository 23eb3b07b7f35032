/*
 * A view binding for layout fragment_youtube_playlist. bind finds the loadingOverlay include and
 * rvHistory under the root. It wraps the include's view in IncludeLottiePhoneBinding, so the
 * overlay's inner views are reached through the loadingOverlay field. The lookups run in order,
 * and the first missing one makes bind throw a NullPointerException with that id's resource name.
 * A root that is not a FrameLayout fails the cast.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

/**
 * Holds the views of layout fragment_youtube_playlist: the queue list and the included loading
 * overlay, reached through its own binding.
 */
public final class FragmentYoutubePlaylistBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IncludeLottiePhoneBinding loadingOverlay;

  @NonNull
  public final RecyclerView rvHistory;

  private FragmentYoutubePlaylistBinding(@NonNull FrameLayout rootView,
      @NonNull IncludeLottiePhoneBinding loadingOverlay, @NonNull RecyclerView rvHistory) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.rvHistory = rvHistory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentYoutubePlaylistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentYoutubePlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; it is added by addView when asked, and that needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_youtube_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentYoutubePlaylistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The include's id is looked up as a plain View, which then becomes the root of the nested
      // binding.
      id = R.id.loadingOverlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }
      // The included layout gets its own binding before rvHistory is looked up.
      IncludeLottiePhoneBinding binding_loadingOverlay = IncludeLottiePhoneBinding.bind(loadingOverlay);

      id = R.id.rvHistory;
      RecyclerView rvHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvHistory == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded.
      return new FragmentYoutubePlaylistBinding((FrameLayout) rootView, binding_loadingOverlay,
          rvHistory);
    }
    // When the block is left by break, id still holds the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
