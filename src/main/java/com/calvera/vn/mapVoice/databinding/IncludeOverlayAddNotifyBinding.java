/*
 * Gives typed references to the include_overlay_add_notify views, which are inflated straight into
 * a caller-supplied parent: an avatar image, a notification container and two text views. inflate
 * attaches the views to the parent and then binds the parent, so getRoot returns that parent. bind
 * can also wrap any existing view that contains these IDs. A missing ID stops the checks and
 * throws, naming that ID.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class IncludeOverlayAddNotifyBinding implements ViewBinding {
  /**
   * The parent passed to inflate, or the view passed to bind. It is never cast, so any container
   * type works.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final LinearLayout layoutNotify;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvUserName;

  private IncludeOverlayAddNotifyBinding(@NonNull View rootView, @NonNull ImageView imgAvatar,
      @NonNull LinearLayout layoutNotify, @NonNull TextView tvMessage,
      @NonNull TextView tvUserName) {
    this.rootView = rootView;
    this.imgAvatar = imgAvatar;
    this.layoutNotify = layoutNotify;
    this.tvMessage = tvMessage;
    this.tvUserName = tvUserName;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeOverlayAddNotifyBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Makes the parent precondition hold at run time, throwing with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches directly, because a parent is given and no attach flag is passed.
    inflater.inflate(R.layout.include_overlay_add_notify, parent);
    // The parent becomes rootView, so child lookups run across everything it contains.
    return bind(parent);
  }

  @NonNull
  public static IncludeOverlayAddNotifyBinding bind(@NonNull View rootView) {
    // Lookups run in field order. For example, with layoutNotify absent, id is R.id.layoutNotify
    // at the break, and tvMessage and tvUserName are never searched.
    int id;
    missingId: {
      id = R.id.imgAvatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.layoutNotify;
      LinearLayout layoutNotify = ViewBindings.findChildViewById(rootView, id);
      if (layoutNotify == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvUserName;
      TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      return new IncludeOverlayAddNotifyBinding(rootView, imgAvatar, layoutNotify, tvMessage,
          tvUserName);
    }
    // Builds the exception message from the resource name of the failed ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
