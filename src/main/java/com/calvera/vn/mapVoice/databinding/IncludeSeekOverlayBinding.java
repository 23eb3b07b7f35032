/*
 * Gives typed references to the include_seek_overlay views, which are inflated straight into a
 * caller-supplied parent: a label, a media3 DefaultTimeBar, the seekOverlay container and a title
 * text. inflate attaches the views to the parent and then binds the parent, so getRoot returns the
 * parent rather than any view from the layout. bind checks four IDs in order and throws on the
 * first one missing.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.ui.DefaultTimeBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class IncludeSeekOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView ffLabel;

  /**
   * Typed as DefaultTimeBar, so a layout that declares a different view class under this ID fails
   * in bind with a ClassCastException when the lookup result is assigned.
   */
  @NonNull
  public final DefaultTimeBar ffTimeBar;

  @NonNull
  public final LinearLayout seekOverlay;

  @NonNull
  public final TextView tvCurrentTitle;

  private IncludeSeekOverlayBinding(@NonNull View rootView, @NonNull TextView ffLabel,
      @NonNull DefaultTimeBar ffTimeBar, @NonNull LinearLayout seekOverlay,
      @NonNull TextView tvCurrentTitle) {
    this.rootView = rootView;
    this.ffLabel = ffLabel;
    this.ffTimeBar = ffTimeBar;
    this.seekOverlay = seekOverlay;
    this.tvCurrentTitle = tvCurrentTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSeekOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The explicit null check throws NullPointerException with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches to parent as part of inflating, with no separate addView.
    inflater.inflate(R.layout.include_seek_overlay, parent);
    // parent, not an inflated root, becomes rootView.
    return bind(parent);
  }

  @NonNull
  public static IncludeSeekOverlayBinding bind(@NonNull View rootView) {
    // id records each ID as it is tried, so a null result breaks out with that ID still set.
    int id;
    missingId: {
      id = R.id.ffLabel;
      TextView ffLabel = ViewBindings.findChildViewById(rootView, id);
      if (ffLabel == null) {
        break missingId;
      }

      id = R.id.ffTimeBar;
      DefaultTimeBar ffTimeBar = ViewBindings.findChildViewById(rootView, id);
      if (ffTimeBar == null) {
        break missingId;
      }

      id = R.id.seekOverlay;
      LinearLayout seekOverlay = ViewBindings.findChildViewById(rootView, id);
      if (seekOverlay == null) {
        break missingId;
      }

      id = R.id.tvCurrentTitle;
      TextView tvCurrentTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTitle == null) {
        break missingId;
      }

      return new IncludeSeekOverlayBinding(rootView, ffLabel, ffTimeBar, seekOverlay,
          tvCurrentTitle);
    }
    // The resource name of the failing ID goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
