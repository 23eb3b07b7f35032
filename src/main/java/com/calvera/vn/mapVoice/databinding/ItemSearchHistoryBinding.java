/*
 * Holds one inflated item_search_history tree as an object with its LinearLayout root and three
 * child views, so callers reach the views as fields instead of looking them up by id each time.
 * Both inflate overloads build the tree and hand it to bind. bind resolves each child once and
 * throws a NullPointerException naming the first id it could not find. bind can also be called on
 * a tree that was inflated elsewhere.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class ItemSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnFill;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvKeyword;

  private ItemSearchHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnFill,
      @NonNull ImageView imgIcon, @NonNull TextView tvKeyword) {
    this.rootView = rootView;
    this.btnFill = btnFill;
    this.imgIcon = imgIcon;
    this.tvKeyword = tvKeyword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it, and attachment is
    // left to addView below. Calling with attachToParent true and a null parent therefore throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.btnFill;
      ImageView btnFill = ViewBindings.findChildViewById(rootView, id);
      if (btnFill == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.tvKeyword;
      TextView tvKeyword = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyword == null) {
        break missingId;
      }

      return new ItemSearchHistoryBinding((LinearLayout) rootView, btnFill, imgIcon, tvKeyword);
    }
    // id still holds the last value assigned before the break, so the message names the first view
    // that was missing. For example, a tree lacking only tvKeyword yields "Missing required view
    // with ID: <package>:id/tvKeyword".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
