/*
 * Binds the item_producto layout: a MaterialCardView root holding a nested MaterialCardView, an
 * ImageView and five TextViews. The inflate overloads build the tree and end in bind. bind runs
 * seven lookups in a fixed order, stops at the first missing child, and reports it by id name. The
 * returned binding only exposes the found views; setting content and listeners happens in callers.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class ItemProductoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView btnAgregar;

  @NonNull
  public final ImageView ivProducto;

  @NonNull
  public final TextView tvCategoria;

  @NonNull
  public final TextView tvDescripcion;

  @NonNull
  public final TextView tvNombre;

  @NonNull
  public final TextView tvPrecio;

  @NonNull
  public final TextView tvStock;

  private ItemProductoBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView btnAgregar, @NonNull ImageView ivProducto,
      @NonNull TextView tvCategoria, @NonNull TextView tvDescripcion, @NonNull TextView tvNombre,
      @NonNull TextView tvPrecio, @NonNull TextView tvStock) {
    this.rootView = rootView;
    this.btnAgregar = btnAgregar;
    this.ivProducto = ivProducto;
    this.tvCategoria = tvCategoria;
    this.tvDescripcion = tvDescripcion;
    this.tvNombre = tvNombre;
    this.tvPrecio = tvPrecio;
    this.tvStock = tvStock;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while attach stays false, so the item card itself is
    // returned. A manual addView follows only when attachToParent is true, and it requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_producto, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAgregar;
      // btnAgregar is a MaterialCardView found among the root's children, not the root itself. The
      // lookup's generic return type adapts to the declared variable, so a view of another class
      // under this id fails with ClassCastException.
      MaterialCardView btnAgregar = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregar == null) {
        break missingId;
      }

      id = R.id.ivProducto;
      ImageView ivProducto = ViewBindings.findChildViewById(rootView, id);
      if (ivProducto == null) {
        break missingId;
      }

      id = R.id.tvCategoria;
      TextView tvCategoria = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoria == null) {
        break missingId;
      }

      id = R.id.tvDescripcion;
      TextView tvDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (tvDescripcion == null) {
        break missingId;
      }

      id = R.id.tvNombre;
      TextView tvNombre = ViewBindings.findChildViewById(rootView, id);
      if (tvNombre == null) {
        break missingId;
      }

      id = R.id.tvPrecio;
      TextView tvPrecio = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecio == null) {
        break missingId;
      }

      // tvStock is the last lookup. Reaching the constructor means all seven children were found.
      id = R.id.tvStock;
      TextView tvStock = ViewBindings.findChildViewById(rootView, id);
      if (tvStock == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only here. A root of another type passes every lookup
      // and then throws ClassCastException instead of the missing-view message.
      return new ItemProductoBinding((MaterialCardView) rootView, btnAgregar, ivProducto,
          tvCategoria, tvDescripcion, tvNombre, tvPrecio, tvStock);
    }
    // id holds whichever of the seven lookups returned null first. For example, if tvNombre and
    // tvStock are both absent, the message names tvNombre.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
