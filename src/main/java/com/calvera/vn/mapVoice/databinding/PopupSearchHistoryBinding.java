/*
 * Binds the search history popup layout, whose LinearLayout root is also exposed as
 * historyContainer. inflate creates the view, optionally adds it to a parent, and hands it to
 * bind. bind checks for null and casts without searching any children.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.calvera.vn.mapVoice.R;

public final class PopupSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout historyContainer;

  private PopupSearchHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout historyContainer) {
    this.rootView = rootView;
    this.historyContainer = historyContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies layout params, while the false flag keeps the view detached.
    // Attachment happens only through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.popup_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSearchHistoryBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // historyContainer and rootView are the same object, so views added to historyContainer go
    // directly into the popup root.
    LinearLayout historyContainer = (LinearLayout) rootView;

    return new PopupSearchHistoryBinding((LinearLayout) rootView, historyContainer);
  }
}
