/*
 * Gives typed access to the eight child views of the item_producto_seleccionado layout: a
 * MaterialCardView holding an image, five text views and two MaterialButtons. Both inflate
 * overloads funnel into bind, which resolves every child by id before the private constructor
 * runs, so a returned instance never has a null field. The single-argument inflate passes no
 * parent, so the inflated root gets no layout parameters from a container. The fields are final
 * and public, so callers work on the views directly.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class ItemProductoSeleccionadoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnMasSel;

  @NonNull
  public final MaterialButton btnMenosSel;

  @NonNull
  public final ImageView ivProducto;

  @NonNull
  public final TextView tvCantidad;

  @NonNull
  public final TextView tvDescripcion;

  @NonNull
  public final TextView tvNombre;

  @NonNull
  public final TextView tvPrecio;

  @NonNull
  public final TextView tvStock;

  private ItemProductoSeleccionadoBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnMasSel, @NonNull MaterialButton btnMenosSel,
      @NonNull ImageView ivProducto, @NonNull TextView tvCantidad, @NonNull TextView tvDescripcion,
      @NonNull TextView tvNombre, @NonNull TextView tvPrecio, @NonNull TextView tvStock) {
    this.rootView = rootView;
    this.btnMasSel = btnMasSel;
    this.btnMenosSel = btnMenosSel;
    this.ivProducto = ivProducto;
    this.tvCantidad = tvCantidad;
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
  public static ItemProductoSeleccionadoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attachToParent false, the root is built without parent layout params.
    // The caller must add it to a container itself if it is to be shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoSeleccionadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because addView runs before bind, a layout missing a child is already attached to parent
    // when the exception from bind escapes.
    View root = inflater.inflate(R.layout.item_producto_seleccionado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoSeleccionadoBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // Lookups run in the order btnMasSel, btnMenosSel, ivProducto, then the text views. Only the
    // first absent one is reported, since the break skips every check after it.
    missingId: {
      id = R.id.btnMasSel;
      MaterialButton btnMasSel = ViewBindings.findChildViewById(rootView, id);
      if (btnMasSel == null) {
        break missingId;
      }

      id = R.id.btnMenosSel;
      MaterialButton btnMenosSel = ViewBindings.findChildViewById(rootView, id);
      if (btnMenosSel == null) {
        break missingId;
      }

      id = R.id.ivProducto;
      ImageView ivProducto = ViewBindings.findChildViewById(rootView, id);
      if (ivProducto == null) {
        break missingId;
      }

      id = R.id.tvCantidad;
      TextView tvCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidad == null) {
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

      id = R.id.tvStock;
      TextView tvStock = ViewBindings.findChildViewById(rootView, id);
      if (tvStock == null) {
        break missingId;
      }

      // Casting requires the root to be a MaterialCardView; a layout whose root is another type
      // fails here with ClassCastException even when all children were found.
      return new ItemProductoSeleccionadoBinding((MaterialCardView) rootView, btnMasSel,
          btnMenosSel, ivProducto, tvCantidad, tvDescripcion, tvNombre, tvPrecio, tvStock);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
