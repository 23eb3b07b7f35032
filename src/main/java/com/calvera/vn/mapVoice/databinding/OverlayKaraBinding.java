/*
 * Binds the karaoke overlay layout, which is inflated into a caller-supplied parent instead of
 * under a root of its own. inflate adds the views to the parent and binds from the parent. bind
 * requires karaLabel, karaRecycler, karaView and resultsKara, checked in that order, and throws
 * naming the first one absent.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calvera.vn.mapVoice.R;

public final class OverlayKaraBinding implements ViewBinding {
  /**
   * Holds the parent passed to inflate, or the view passed to bind, which is why the type is a
   * plain View.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView karaLabel;

  @NonNull
  public final RecyclerView karaRecycler;

  @NonNull
  public final LinearLayout karaView;

  @NonNull
  public final TextView resultsKara;

  private OverlayKaraBinding(@NonNull View rootView, @NonNull ImageView karaLabel,
      @NonNull RecyclerView karaRecycler, @NonNull LinearLayout karaView,
      @NonNull TextView resultsKara) {
    this.rootView = rootView;
    this.karaLabel = karaLabel;
    this.karaRecycler = karaRecycler;
    this.karaView = karaView;
    this.resultsKara = resultsKara;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayKaraBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected here, since the views have to be added to an existing group.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Inflation attaches the views to parent, so bind must search from parent rather than from a
    // returned root.
    inflater.inflate(R.layout.overlay_kara, parent);
    return bind(parent);
  }

  @NonNull
  public static OverlayKaraBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // If karaLabel is found but karaRecycler is not, the block is left with id holding
      // R.id.karaRecycler, and that name goes into the exception.
      id = R.id.karaLabel;
      ImageView karaLabel = ViewBindings.findChildViewById(rootView, id);
      if (karaLabel == null) {
        break missingId;
      }

      id = R.id.karaRecycler;
      RecyclerView karaRecycler = ViewBindings.findChildViewById(rootView, id);
      if (karaRecycler == null) {
        break missingId;
      }

      id = R.id.karaView;
      LinearLayout karaView = ViewBindings.findChildViewById(rootView, id);
      if (karaView == null) {
        break missingId;
      }

      id = R.id.resultsKara;
      TextView resultsKara = ViewBindings.findChildViewById(rootView, id);
      if (resultsKara == null) {
        break missingId;
      }

      return new OverlayKaraBinding(rootView, karaLabel, karaRecycler, karaView, resultsKara);
    }
    // Reached only through a break. The message carries the resource name of the first required
    // view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
