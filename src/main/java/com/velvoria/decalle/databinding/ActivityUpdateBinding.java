/*
 * Gives typed access to the views of the activity_update layout: a button, a card container, a
 * Lottie animation, a progress bar and four text views, all under a ConstraintLayout root.
 * Inflating builds the tree and passes it to bind; bind can also be called alone on an existing
 * tree. Each child is found and null-checked before the constructor runs, so every public field of
 * a returned instance is set. The first absent id ends the lookup with an exception naming that
 * id.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.velvoria.decalle.R;

public final class ActivityUpdateBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot. bind casts the incoming view to ConstraintLayout, so a
   * root of another type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpdate;

  @NonNull
  public final LinearLayout cardContainer;

  @NonNull
  public final LottieAnimationView lottieUpdate;

  /**
   * Holds the same object as rootView, because bind takes it from the root instead of searching
   * for a child.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtProgress;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtVersion;

  private ActivityUpdateBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnUpdate,
      @NonNull LinearLayout cardContainer, @NonNull LottieAnimationView lottieUpdate,
      @NonNull ConstraintLayout main, @NonNull ProgressBar progressBar,
      @NonNull TextView txtMessage, @NonNull TextView txtProgress, @NonNull TextView txtTitle,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnUpdate = btnUpdate;
    this.cardContainer = cardContainer;
    this.lottieUpdate = lottieUpdate;
    this.main = main;
    this.progressBar = progressBar;
    this.txtMessage = txtMessage;
    this.txtProgress = txtProgress;
    this.txtTitle = txtTitle;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent passed to the inflater supplies layout parameters only, since attachToRoot is
   * always false here. Attaching happens afterwards through addView, which needs a non-null parent
   * whenever attachToParent is true.
   */
  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Children are resolved in field-name order, and only the first missing one is reported. For
    // example, if both txtMessage and txtTitle are absent, the error names txtMessage.
    missingId: {
      id = R.id.btnUpdate;
      Button btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.cardContainer;
      LinearLayout cardContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = R.id.lottieUpdate;
      LottieAnimationView lottieUpdate = ViewBindings.findChildViewById(rootView, id);
      if (lottieUpdate == null) {
        break missingId;
      }

      // No lookup or null check is needed, because this is the root itself. The step leaves id
      // unchanged, but a root that is not a ConstraintLayout fails here with ClassCastException
      // before the later lookups run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtProgress;
      TextView txtProgress = ViewBindings.findChildViewById(rootView, id);
      if (txtProgress == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      return new ActivityUpdateBinding((ConstraintLayout) rootView, btnUpdate, cardContainer,
          lottieUpdate, main, progressBar, txtMessage, txtProgress, txtTitle, txtVersion);
    }
    // Converts the id left behind by the failed step into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
