/*
 * Wraps the dialogo_stock_alerta layout, an ImageView and a TextView under a LinearLayout root, in
 * a typed holder. inflate produces the view tree and bind resolves both views by ID, throwing a
 * NullPointerException that names the first missing one.
 */
package com.velvoria.decalle.databinding;

import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

/**
 * Binding para la vista dialogo_stock_alerta.
 * Contiene los 2 elementos UI y la configuración de ViewBinding para la vista.
 */
public final class DialogoStockAlertaBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivCocinero;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvMensaje;

  private DialogoStockAlertaBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull android.widget.ImageView ivCocinero,
      @androidx.annotation.NonNull android.widget.TextView tvMensaje) {
    this.rootView = rootView;
    this.ivCocinero = ivCocinero;
    this.tvMensaje = tvMensaje;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static DialogoStockAlertaBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
  ) {
    // Inflates without a parent, leaving the root detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static DialogoStockAlertaBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root, not the parent, reaches bind.
    android.view.View root = inflater.inflate(R.layout.dialogo_stock_alerta, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static DialogoStockAlertaBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    int id;
    // id records the ID being searched; a break therefore reports ivCocinero when the image is
    // missing, or tvMensaje when only the text is.
    missingId: {
      id = R.id.ivCocinero;
      android.widget.ImageView ivCocinero = ViewBindings.findChildViewById(rootView, id);
      if (ivCocinero == null) {
        break missingId;
      }

      id = R.id.tvMensaje;
      android.widget.TextView tvMensaje = ViewBindings.findChildViewById(rootView, id);
      if (tvMensaje == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogoStockAlertaBinding((android.widget.LinearLayout) rootView, ivCocinero,
          tvMensaje);
    }
    // Converts the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
