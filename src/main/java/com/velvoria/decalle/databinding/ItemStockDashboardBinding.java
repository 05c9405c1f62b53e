/*
 * Exposes the five children of the item_stock_dashboard layout as final typed fields: a
 * LinearLayout root holding a ProgressBar, three text views and a plain View. Creation flows from
 * either inflate overload into bind, which resolves the children in declaration order and throws
 * on the first absent one. The private constructor runs only once all five are found, and getRoot
 * hands back the same LinearLayout that bind was given.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class ItemStockDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressStock;

  @NonNull
  public final TextView tvEstadoStock;

  @NonNull
  public final TextView tvNombreProducto;

  @NonNull
  public final TextView tvStockActual;

  /**
   * Typed as View rather than a subclass, so only View methods such as the background or
   * visibility setters are available without a cast.
   */
  @NonNull
  public final View vIndicadorColor;

  private ItemStockDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressStock, @NonNull TextView tvEstadoStock,
      @NonNull TextView tvNombreProducto, @NonNull TextView tvStockActual,
      @NonNull View vIndicadorColor) {
    this.rootView = rootView;
    this.progressStock = progressStock;
    this.tvEstadoStock = tvEstadoStock;
    this.tvNombreProducto = tvNombreProducto;
    this.tvStockActual = tvStockActual;
    this.vIndicadorColor = vIndicadorColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStockDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStockDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because addView runs before bind, a layout missing a child is already in parent when the
    // exception escapes.
    View root = inflater.inflate(R.layout.item_stock_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStockDashboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // Checks run in the order progressStock, tvEstadoStock, tvNombreProducto, tvStockActual,
    // vIndicadorColor. For example, with both tvStockActual and vIndicadorColor absent, the
    // message names only tvStockActual.
    missingId: {
      id = R.id.progressStock;
      ProgressBar progressStock = ViewBindings.findChildViewById(rootView, id);
      if (progressStock == null) {
        break missingId;
      }

      id = R.id.tvEstadoStock;
      TextView tvEstadoStock = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoStock == null) {
        break missingId;
      }

      id = R.id.tvNombreProducto;
      TextView tvNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreProducto == null) {
        break missingId;
      }

      id = R.id.tvStockActual;
      TextView tvStockActual = ViewBindings.findChildViewById(rootView, id);
      if (tvStockActual == null) {
        break missingId;
      }

      id = R.id.vIndicadorColor;
      // Because the field is typed View, this lookup succeeds for any view type that carries the
      // vIndicadorColor id.
      View vIndicadorColor = ViewBindings.findChildViewById(rootView, id);
      if (vIndicadorColor == null) {
        break missingId;
      }

      return new ItemStockDashboardBinding((LinearLayout) rootView, progressStock, tvEstadoStock,
          tvNombreProducto, tvStockActual, vIndicadorColor);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
