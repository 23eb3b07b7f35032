/*
 * Gives typed references to the include_splash_overlay views, which are inflated straight into a
 * caller-supplied parent: the splashOverlay container and the txtLoading text. getRoot returns
 * that parent. bind throws, naming whichever of the two IDs it finds missing first.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class IncludeSplashOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final LinearLayout splashOverlay;

  @NonNull
  public final TextView txtLoading;

  private IncludeSplashOverlayBinding(@NonNull View rootView,
      @NonNull LinearLayout splashOverlay, @NonNull TextView txtLoading) {
    this.rootView = rootView;
    this.splashOverlay = splashOverlay;
    this.txtLoading = txtLoading;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSplashOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws NullPointerException with the message parent when no parent is given, because the
    // layout can only be inflated into one.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.include_splash_overlay, parent);
    // Binds parent, so both IDs are searched among parent's children.
    return bind(parent);
  }

  @NonNull
  public static IncludeSplashOverlayBinding bind(@NonNull View rootView) {
    // If splashOverlay is missing, txtLoading is never searched and id stays R.id.splashOverlay
    // for the message.
    int id;
    missingId: {
      id = R.id.splashOverlay;
      LinearLayout splashOverlay = ViewBindings.findChildViewById(rootView, id);
      if (splashOverlay == null) {
        break missingId;
      }

      id = R.id.txtLoading;
      TextView txtLoading = ViewBindings.findChildViewById(rootView, id);
      if (txtLoading == null) {
        break missingId;
      }

      return new IncludeSplashOverlayBinding(rootView, splashOverlay, txtLoading);
    }
    // The message uses the resource name rather than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
