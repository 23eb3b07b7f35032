/*
 * Gives typed references to the include_status_overlay views, which are inflated straight into a
 * caller-supplied parent: a statusBar frame, a statusContent container and two text lines. inflate
 * attaches the views and then binds the parent, so getRoot returns the parent. bind searches the
 * four IDs in order and throws on the first one missing.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class IncludeStatusOverlayBinding implements ViewBinding {
  /**
   * Whatever view was bound: either the parent from inflate or the argument to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout statusBar;

  @NonNull
  public final LinearLayout statusContent;

  @NonNull
  public final TextView statusLine1;

  @NonNull
  public final TextView statusLine2;

  private IncludeStatusOverlayBinding(@NonNull View rootView, @NonNull FrameLayout statusBar,
      @NonNull LinearLayout statusContent, @NonNull TextView statusLine1,
      @NonNull TextView statusLine2) {
    this.rootView = rootView;
    this.statusBar = statusBar;
    this.statusContent = statusContent;
    this.statusLine1 = statusLine1;
    this.statusLine2 = statusLine2;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeStatusOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the layout is attached into it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate adds the views to parent right away.
    inflater.inflate(R.layout.include_status_overlay, parent);
    return bind(parent);
  }

  @NonNull
  public static IncludeStatusOverlayBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. For example, if only statusLine2 is missing, three lookups
    // succeed and id is R.id.statusLine2 at the break.
    int id;
    missingId: {
      id = R.id.statusBar;
      FrameLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.statusContent;
      LinearLayout statusContent = ViewBindings.findChildViewById(rootView, id);
      if (statusContent == null) {
        break missingId;
      }

      id = R.id.statusLine1;
      TextView statusLine1 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine1 == null) {
        break missingId;
      }

      id = R.id.statusLine2;
      TextView statusLine2 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine2 == null) {
        break missingId;
      }

      // Reached only after all four children were found.
      return new IncludeStatusOverlayBinding(rootView, statusBar, statusContent, statusLine1,
          statusLine2);
    }
    // The message names the failing ID by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
