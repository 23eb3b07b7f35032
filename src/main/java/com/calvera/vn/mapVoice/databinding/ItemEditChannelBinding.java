/*
 * Lets callers reach the action button, the logo and the name text of the item_edit_channel layout
 * through typed fields. Each inflate overload loads the layout and calls bind, which resolves
 * btnAction, logo_edit and txtName in that order and passes them to the private constructor. The
 * lookup stops at the first absent view and reports its resource name, rather than returning a
 * binding with null fields.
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

import com.google.android.material.button.MaterialButton;
import com.calvera.vn.mapVoice.R;

public final class ItemEditChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAction;

  @NonNull
  public final ImageView logoEdit;

  @NonNull
  public final TextView txtName;

  private ItemEditChannelBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAction, @NonNull ImageView logoEdit, @NonNull TextView txtName) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.logoEdit = logoEdit;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditChannelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_edit_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditChannelBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnAction;
      MaterialButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      // The XML ID is logo_edit while the field is logoEdit. Renaming the view in the layout means
      // changing this lookup as well.
      id = R.id.logo_edit;
      ImageView logoEdit = ViewBindings.findChildViewById(rootView, id);
      if (logoEdit == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      return new ItemEditChannelBinding((LinearLayout) rootView, btnAction, logoEdit, txtName);
    }
    // getResourceName yields the full package:type/entry form. For a missing txtName, the message
    // ends with ":id/txtName" after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
