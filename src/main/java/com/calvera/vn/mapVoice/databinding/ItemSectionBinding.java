/*
 * Wraps an inflated item_section tree, exposing its LinearLayout root and ten child views as final
 * fields: layouts, a HorizontalGridView, two ShimmerFrameLayouts and three TextViews. The inflate
 * overloads create the tree from R.layout.item_section and pass it to bind. bind looks up every
 * child by id in a fixed order and stops at the first one it cannot find. An instance therefore
 * exists only when every listed view is present, so callers never need null checks on these
 * fields.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.HorizontalGridView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.calvera.vn.mapVoice.R;

public final class ItemSectionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bulletColumn;

  @NonNull
  public final FrameLayout frameSection;

  @NonNull
  public final LinearLayout movieInfoContainer;

  @NonNull
  public final FrameLayout movieInfoFrame;

  @NonNull
  public final HorizontalGridView rvMovies;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerMovieInfo;

  @NonNull
  public final TextView tvInfoLeft;

  @NonNull
  public final TextView tvInfoRight;

  @NonNull
  public final TextView tvSection;

  /**
   * Private, so instances come only from bind, which reaches this call only after every lookup has
   * returned a non-null view.
   */
  private ItemSectionBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bulletColumn,
      @NonNull FrameLayout frameSection, @NonNull LinearLayout movieInfoContainer,
      @NonNull FrameLayout movieInfoFrame, @NonNull HorizontalGridView rvMovies,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull ShimmerFrameLayout shimmerMovieInfo,
      @NonNull TextView tvInfoLeft, @NonNull TextView tvInfoRight, @NonNull TextView tvSection) {
    this.rootView = rootView;
    this.bulletColumn = bulletColumn;
    this.frameSection = frameSection;
    this.movieInfoContainer = movieInfoContainer;
    this.movieInfoFrame = movieInfoFrame;
    this.rvMovies = rvMovies;
    this.shimmerLayout = shimmerLayout;
    this.shimmerMovieInfo = shimmerMovieInfo;
    this.tvInfoLeft = tvInfoLeft;
    this.tvInfoRight = tvInfoRight;
    this.tvSection = tvSection;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives the parent only to build layout params, with its own attach flag fixed
    // at false. The real attach happens through addView when requested, so attachToParent true
    // with a null parent fails there with NullPointerException.
    View root = inflater.inflate(R.layout.item_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in the constructor's parameter order, and each miss jumps past all later ones.
      // If both frameSection and tvSection are absent, only frameSection is reported.
      id = R.id.bulletColumn;
      LinearLayout bulletColumn = ViewBindings.findChildViewById(rootView, id);
      if (bulletColumn == null) {
        break missingId;
      }

      id = R.id.frameSection;
      FrameLayout frameSection = ViewBindings.findChildViewById(rootView, id);
      if (frameSection == null) {
        break missingId;
      }

      id = R.id.movieInfoContainer;
      LinearLayout movieInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (movieInfoContainer == null) {
        break missingId;
      }

      id = R.id.movieInfoFrame;
      FrameLayout movieInfoFrame = ViewBindings.findChildViewById(rootView, id);
      if (movieInfoFrame == null) {
        break missingId;
      }

      id = R.id.rvMovies;
      HorizontalGridView rvMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvMovies == null) {
        break missingId;
      }

      id = R.id.shimmerLayout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.shimmerMovieInfo;
      ShimmerFrameLayout shimmerMovieInfo = ViewBindings.findChildViewById(rootView, id);
      if (shimmerMovieInfo == null) {
        break missingId;
      }

      id = R.id.tvInfoLeft;
      TextView tvInfoLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoLeft == null) {
        break missingId;
      }

      id = R.id.tvInfoRight;
      TextView tvInfoRight = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoRight == null) {
        break missingId;
      }

      id = R.id.tvSection;
      TextView tvSection = ViewBindings.findChildViewById(rootView, id);
      if (tvSection == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a tree whose root is not a LinearLayout passes
      // every id check above and then fails here with ClassCastException.
      return new ItemSectionBinding((LinearLayout) rootView, bulletColumn, frameSection,
          movieInfoContainer, movieInfoFrame, rvMovies, shimmerLayout, shimmerMovieInfo, tvInfoLeft,
          tvInfoRight, tvSection);
    }
    // Reached only through a break, when id holds the missing view's id. getResourceName turns it
    // into a "package:id/name" string, so the message reads, for example, "...:id/rvMovies" when
    // that grid is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
