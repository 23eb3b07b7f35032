/*
 * A view binding for layout fragment_connect. inflate builds the layout's view tree, and bind
 * looks up each required child once by its id, so callers reach the views through final fields
 * instead of repeated lookups. bind checks the eight ids in a fixed order. At the first id that is
 * not found, it throws a NullPointerException naming that resource. A root that is not a
 * LinearLayout fails the cast with a ClassCastException.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

/**
 * Holds the views of layout fragment_connect: the device list, the typed IP, the user's name and
 * avatar, and the connection title.
 */
public final class FragmentConnectBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot. bind casts the inflated view to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView allDevices;

  @NonNull
  public final Button btnPickAvatar;

  @NonNull
  public final Button btnReset;

  @NonNull
  public final EditText edtIp;

  @NonNull
  public final EditText edtUsername;

  @NonNull
  public final ImageView imgAvatar;

  @NonNull
  public final TextView tvConnectedTitle;

  @NonNull
  public final TextView tvIpTitle;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private FragmentConnectBinding(@NonNull LinearLayout rootView, @NonNull ListView allDevices,
      @NonNull Button btnPickAvatar, @NonNull Button btnReset, @NonNull EditText edtIp,
      @NonNull EditText edtUsername, @NonNull ImageView imgAvatar,
      @NonNull TextView tvConnectedTitle, @NonNull TextView tvIpTitle) {
    this.rootView = rootView;
    this.allDevices = allDevices;
    this.btnPickAvatar = btnPickAvatar;
    this.btnReset = btnReset;
    this.edtIp = edtIp;
    this.edtUsername = edtUsername;
    this.imgAvatar = imgAvatar;
    this.tvConnectedTitle = tvConnectedTitle;
    this.tvIpTitle = tvIpTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; it is added by hand below when asked. In that case
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_connect, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block. Each failed lookup breaks out while id still holds the missing id, which
    // the code after the block reports.
    missingId: {
      id = R.id.allDevices;
      // The lookup searches the children of rootView, not rootView itself.
      ListView allDevices = ViewBindings.findChildViewById(rootView, id);
      if (allDevices == null) {
        break missingId;
      }

      id = R.id.btnPickAvatar;
      Button btnPickAvatar = ViewBindings.findChildViewById(rootView, id);
      if (btnPickAvatar == null) {
        break missingId;
      }

      id = R.id.btnReset;
      Button btnReset = ViewBindings.findChildViewById(rootView, id);
      if (btnReset == null) {
        break missingId;
      }

      id = R.id.edtIp;
      EditText edtIp = ViewBindings.findChildViewById(rootView, id);
      if (edtIp == null) {
        break missingId;
      }

      id = R.id.edtUsername;
      EditText edtUsername = ViewBindings.findChildViewById(rootView, id);
      if (edtUsername == null) {
        break missingId;
      }

      id = R.id.imgAvatar;
      ImageView imgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (imgAvatar == null) {
        break missingId;
      }

      id = R.id.tvConnectedTitle;
      TextView tvConnectedTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectedTitle == null) {
        break missingId;
      }

      id = R.id.tvIpTitle;
      TextView tvIpTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIpTitle == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded.
      return new FragmentConnectBinding((LinearLayout) rootView, allDevices, btnPickAvatar,
          btnReset, edtIp, edtUsername, imgAvatar, tvConnectedTitle, tvIpTitle);
    }
    // getResourceName turns the int id into its full resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
