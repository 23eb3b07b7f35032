/*
 * Lets callers reach the type button and the search field of the item_header_button layout, whose
 * root is a FrameLayout. Inflating loads the layout and calls bind, which looks up btnType and
 * then search_bar. It builds the binding only when both exist. If btnType is absent, the search
 * field is never looked up and the exception names btnType.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calvera.vn.mapVoice.R;

public final class ItemHeaderButtonBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnType;

  @NonNull
  public final EditText searchBar;

  private ItemHeaderButtonBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnType,
      @NonNull EditText searchBar) {
    this.rootView = rootView;
    this.btnType = btnType;
    this.searchBar = searchBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view the FrameLayout root that bind casts.
    // With attachToParent true, a null parent would make the addView call fail.
    View root = inflater.inflate(R.layout.item_header_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderButtonBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnType;
      MaterialButton btnType = ViewBindings.findChildViewById(rootView, id);
      if (btnType == null) {
        break missingId;
      }

      // This looks up the XML ID search_bar, which is exposed as the field searchBar.
      id = R.id.search_bar;
      EditText searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      return new ItemHeaderButtonBinding((FrameLayout) rootView, btnType, searchBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
