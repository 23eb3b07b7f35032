/*
 * Gives typed, non-null references to the views of the fragment_youtube_search layout, so callers
 * use fields instead of looking views up by ID. Either inflate overload builds the view tree and
 * hands it to bind, or a caller passes an already inflated root straight to bind. bind finds
 * thirteen child views in a fixed order and wraps the loadingOverlay include in its own
 * IncludeLottiePhoneBinding. It creates the object only when every lookup succeeds; otherwise it
 * throws, naming the first missing ID. Fields never change after construction, and getRoot returns
 * the same ConstraintLayout that was bound.
 */
package com.calvera.vn.mapVoice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.calvera.vn.mapVoice.R;

public final class FragmentYoutubeSearchBinding implements ViewBinding {
  /**
   * Root of the bound tree. bind casts it to ConstraintLayout only after all child lookups pass,
   * so a layout with a different root type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animVoice;

  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final ImageView btnConnect;

  @NonNull
  public final ImageView btnVoice;

  @NonNull
  public final EditText edtSearch;

  @NonNull
  public final CardView historyOverlay;

  /**
   * Nested binding for the included loading overlay, which exposes its own animSearch and animText
   * instead of a bare View.
   */
  @NonNull
  public final IncludeLottiePhoneBinding loadingOverlay;

  @NonNull
  public final RecyclerView rvSearchHistory;

  @NonNull
  public final RecyclerView rvYoutube;

  @NonNull
  public final ConstraintLayout searchBar;

  @NonNull
  public final FrameLayout searchInputWrapper;

  @NonNull
  public final LinearLayout searchVoiceAnim;

  @NonNull
  public final TextView voiceText;

  /**
   * Private, so the only way to get an instance is through bind, which passes in only views it has
   * already checked for null.
   */
  private FragmentYoutubeSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animVoice, @NonNull ImageView btnClear,
      @NonNull ImageView btnConnect, @NonNull ImageView btnVoice, @NonNull EditText edtSearch,
      @NonNull CardView historyOverlay, @NonNull IncludeLottiePhoneBinding loadingOverlay,
      @NonNull RecyclerView rvSearchHistory, @NonNull RecyclerView rvYoutube,
      @NonNull ConstraintLayout searchBar, @NonNull FrameLayout searchInputWrapper,
      @NonNull LinearLayout searchVoiceAnim, @NonNull TextView voiceText) {
    this.rootView = rootView;
    this.animVoice = animVoice;
    this.btnClear = btnClear;
    this.btnConnect = btnConnect;
    this.btnVoice = btnVoice;
    this.edtSearch = edtSearch;
    this.historyOverlay = historyOverlay;
    this.loadingOverlay = loadingOverlay;
    this.rvSearchHistory = rvSearchHistory;
    this.rvYoutube = rvYoutube;
    this.searchBar = searchBar;
    this.searchInputWrapper = searchInputWrapper;
    this.searchVoiceAnim = searchVoiceAnim;
    this.voiceText = voiceText;
  }

  /**
   * The return type is narrowed to ConstraintLayout, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static FragmentYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentYoutubeSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false. A given parent still supplies layout params for the root,
    // while attaching is left to the flag below.
    View root = inflater.inflate(R.layout.fragment_youtube_search, parent, false);
    // Attaching calls addView on parent directly, so parent must be non-null whenever
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the new root whether or not it was attached, so both paths get the same
    // missing-view checks.
    return bind(root);
  }

  @NonNull
  public static FragmentYoutubeSearchBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so when a lookup returns null and the labeled block is left,
    // id still names the missing view. For example, if btnConnect is absent, animVoice and
    // btnClear are found, id equals R.id.btnConnect at the break, and the remaining lookups never
    // run.
    int id;
    missingId: {
      id = R.id.animVoice;
      LottieAnimationView animVoice = ViewBindings.findChildViewById(rootView, id);
      if (animVoice == null) {
        break missingId;
      }

      id = R.id.btnClear;
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnConnect;
      ImageView btnConnect = ViewBindings.findChildViewById(rootView, id);
      if (btnConnect == null) {
        break missingId;
      }

      id = R.id.btnVoice;
      ImageView btnVoice = ViewBindings.findChildViewById(rootView, id);
      if (btnVoice == null) {
        break missingId;
      }

      id = R.id.edtSearch;
      EditText edtSearch = ViewBindings.findChildViewById(rootView, id);
      if (edtSearch == null) {
        break missingId;
      }

      id = R.id.historyOverlay;
      CardView historyOverlay = ViewBindings.findChildViewById(rootView, id);
      if (historyOverlay == null) {
        break missingId;
      }

      // Fetched as a plain View because it only holds the include; its typed children are found by
      // the nested bind below.
      id = R.id.loadingOverlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }
      // The nested bind runs its own checks. It can throw for a missing animSearch or animText, or
      // fail its FrameLayout cast if the included root is another type.
      IncludeLottiePhoneBinding binding_loadingOverlay = IncludeLottiePhoneBinding.bind(loadingOverlay);

      id = R.id.rvSearchHistory;
      RecyclerView rvSearchHistory = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchHistory == null) {
        break missingId;
      }

      id = R.id.rvYoutube;
      RecyclerView rvYoutube = ViewBindings.findChildViewById(rootView, id);
      if (rvYoutube == null) {
        break missingId;
      }

      id = R.id.searchBar;
      ConstraintLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchInputWrapper;
      FrameLayout searchInputWrapper = ViewBindings.findChildViewById(rootView, id);
      if (searchInputWrapper == null) {
        break missingId;
      }

      id = R.id.searchVoiceAnim;
      LinearLayout searchVoiceAnim = ViewBindings.findChildViewById(rootView, id);
      if (searchVoiceAnim == null) {
        break missingId;
      }

      id = R.id.voiceText;
      TextView voiceText = ViewBindings.findChildViewById(rootView, id);
      if (voiceText == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The root itself is cast rather than
      // looked up.
      return new FragmentYoutubeSearchBinding((ConstraintLayout) rootView, animVoice, btnClear,
          btnConnect, btnVoice, edtSearch, historyOverlay, binding_loadingOverlay,
          rvSearchHistory, rvYoutube, searchBar, searchInputWrapper, searchVoiceAnim,
          voiceText);
    }
    // Turns the numeric ID into its resource name, in the form package:id/voiceText, so the
    // message is readable. A NullPointerException reports the absent view even though nothing was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
