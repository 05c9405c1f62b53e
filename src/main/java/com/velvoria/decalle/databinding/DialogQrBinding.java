/*
 * Binds the dialog_qr layout, a LinearLayout root with an ImageView and a TextView found by id.
 * inflate hands the new tree to bind. bind fails fast with a NullPointerException naming the first
 * id it cannot find.
 */
package com.velvoria.decalle.databinding;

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

import com.velvoria.decalle.R;

public final class DialogQrBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgQR;

  @NonNull
  public final TextView tvCodigoQR;

  private DialogQrBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgQR,
      @NonNull TextView tvCodigoQR) {
    this.rootView = rootView;
    this.imgQR = imgQR;
    this.tvCodigoQR = tvCodigoQR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lends layout params here. Attaching happens through addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.imgQR;
      ImageView imgQR = ViewBindings.findChildViewById(rootView, id);
      if (imgQR == null) {
        break missingId;
      }

      // Example: if imgQR is found but tvCodigoQR is not, id now holds R.id.tvCodigoQR, so the
      // message names tvCodigoQR and not imgQR.
      id = R.id.tvCodigoQR;
      TextView tvCodigoQR = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoQR == null) {
        break missingId;
      }

      // Casting the root requires the layout's top view to be a LinearLayout; any other type
      // throws ClassCastException.
      return new DialogQrBinding((LinearLayout) rootView, imgQR, tvCodigoQR);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
