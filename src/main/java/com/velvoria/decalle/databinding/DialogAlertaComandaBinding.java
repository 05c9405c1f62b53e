/*
 * Binds the dialog_alerta_comanda layout: a LinearLayout root with a Button, a Lottie animation
 * view and three TextViews. inflate creates the tree and passes it to bind, which can also be
 * called directly on an existing tree. bind checks each child in turn and builds the binding only
 * after all five are found. A missing child throws an exception naming its id.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.velvoria.decalle.R;

public final class DialogAlertaComandaBinding implements ViewBinding {
  /**
   * Root returned by getRoot. Because bind casts it to LinearLayout, a root of a different type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAtender;

  @NonNull
  public final LottieAnimationView lottieAnim;

  @NonNull
  public final TextView tvArea;

  @NonNull
  public final TextView tvDetalle;

  @NonNull
  public final TextView tvTitulo;

  private DialogAlertaComandaBinding(@NonNull LinearLayout rootView, @NonNull Button btnAtender,
      @NonNull LottieAnimationView lottieAnim, @NonNull TextView tvArea,
      @NonNull TextView tvDetalle, @NonNull TextView tvTitulo) {
    this.rootView = rootView;
    this.btnAtender = btnAtender;
    this.lottieAnim = lottieAnim;
    this.tvArea = tvArea;
    this.tvDetalle = tvDetalle;
    this.tvTitulo = tvTitulo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAlertaComandaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and attaches through addView only when attachToParent is true. In that case
   * parent must be non-null.
   */
  @NonNull
  public static DialogAlertaComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_alerta_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAlertaComandaBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Children are resolved in field-name order, btnAtender first and tvTitulo last. For example,
    // if lottieAnim is absent, the text views are never searched and lottieAnim is the id
    // reported.
    missingId: {
      id = R.id.btnAtender;
      Button btnAtender = ViewBindings.findChildViewById(rootView, id);
      if (btnAtender == null) {
        break missingId;
      }

      id = R.id.lottieAnim;
      LottieAnimationView lottieAnim = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnim == null) {
        break missingId;
      }

      id = R.id.tvArea;
      TextView tvArea = ViewBindings.findChildViewById(rootView, id);
      if (tvArea == null) {
        break missingId;
      }

      id = R.id.tvDetalle;
      TextView tvDetalle = ViewBindings.findChildViewById(rootView, id);
      if (tvDetalle == null) {
        break missingId;
      }

      id = R.id.tvTitulo;
      TextView tvTitulo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitulo == null) {
        break missingId;
      }

      return new DialogAlertaComandaBinding((LinearLayout) rootView, btnAtender, lottieAnim, tvArea,
          tvDetalle, tvTitulo);
    }
    // Builds the message from the resource name of the id that failed, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
