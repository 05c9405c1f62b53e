/*
 * Wraps the dialog_upload_progress layout in a typed holder: inflate builds the view tree and
 * passes its root to bind, which finds the Lottie animation, the progress bar and the progress
 * text by ID and throws if any is absent. The holder keeps the root and the three views in final
 * fields, so callers reach them directly.
 */
package com.velvoria.decalle.databinding;

import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

/**
 * Binding para la vista dialog_upload_progress.
 * Contiene el ProgressBar para mostrar el progreso de carga.
 */
public final class DialogUploadProgressBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final com.airbnb.lottie.LottieAnimationView lottieAnimationView;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar progressBar;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvProgressText;

  private DialogUploadProgressBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull com.airbnb.lottie.LottieAnimationView lottieAnimationView,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.TextView tvProgressText) {
    this.rootView = rootView;
    this.lottieAnimationView = lottieAnimationView;
    this.progressBar = progressBar;
    this.tvProgressText = tvProgressText;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static DialogUploadProgressBinding inflate(
      @androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    // With a null parent the root's layout attributes produce no layout parameters, and the view
    // is left unattached.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static DialogUploadProgressBinding inflate(
      @androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's own root, which bind needs; a
    // given parent still supplies layout parameters.
    android.view.View root = inflater.inflate(R.layout.dialog_upload_progress, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static DialogUploadProgressBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    int id;
    // Each lookup stores its ID in id first, so breaking out of this labeled block leaves id
    // naming the view that was not found.
    missingId: {
      id = R.id.lottieAnimationView;
      com.airbnb.lottie.LottieAnimationView lottieAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimationView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvProgressText;
      android.widget.TextView tvProgressText = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressText == null) {
        break missingId;
      }

      // Fails with a ClassCastException if the root is not a LinearLayout.
      return new DialogUploadProgressBinding((android.widget.LinearLayout) rootView, lottieAnimationView,
          progressBar, tvProgressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
