/*
 * Lets callers reach the single channel button of the item_header_channel layout through a typed
 * field. Inflating loads the layout and passes its root to bind, which either finds btnChannel or
 * throws naming that ID. The root is kept for getRoot.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.calvera.vn.mapVoice.R;

public final class ItemHeaderChannelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnChannel;

  private ItemHeaderChannelBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnChannel) {
    this.rootView = rootView;
    this.btnChannel = btnChannel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHeaderChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHeaderChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is deferred, so the inflater returns the FrameLayout root itself. addView then
    // attaches it only on request, and needs parent to be non-null in that case.
    View root = inflater.inflate(R.layout.item_header_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHeaderChannelBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnChannel;
      MaterialButton btnChannel = ViewBindings.findChildViewById(rootView, id);
      if (btnChannel == null) {
        break missingId;
      }

      // The cast makes a FrameLayout root a precondition. A view of another type passed to bind
      // fails here even when btnChannel is present.
      return new ItemHeaderChannelBinding((FrameLayout) rootView, btnChannel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
