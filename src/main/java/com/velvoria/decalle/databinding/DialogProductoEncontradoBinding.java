/*
 * Gives callers typed handles to the views of the dialog_producto_encontrado layout, whose root is
 * a CardView, so they need no lookups of their own. Either inflate overload produces a new tree
 * and hands its root to bind. bind resolves twelve children by id in a fixed order and builds the
 * holder only when all of them are present. The fields are final and set once in the private
 * constructor, so each binding stays tied to the one tree it was built from.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class DialogProductoEncontradoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnAgregarCarrito;

  @NonNull
  public final MaterialCardView btnAumentarCantidad;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final MaterialCardView btnDisminuirCantidad;

  @NonNull
  public final CardView cardAcciones;

  /**
   * Holds the same object as the root returned by getRoot(); bind takes it from rootView instead
   * of searching for it.
   */
  @NonNull
  public final CardView cardDialogProducto;

  @NonNull
  public final ImageView ivProductoImagen;

  @NonNull
  public final TextView tvCantidad;

  @NonNull
  public final TextView tvCodigoProducto;

  @NonNull
  public final TextView tvNombreProducto;

  @NonNull
  public final TextView tvPrecioProducto;

  @NonNull
  public final TextView tvStockProducto;

  @NonNull
  public final TextView tvSubtituloProducto;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so none of the fields
   * ends up null.
   */
  private DialogProductoEncontradoBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnAgregarCarrito, @NonNull MaterialCardView btnAumentarCantidad,
      @NonNull ImageView btnCerrar, @NonNull MaterialCardView btnDisminuirCantidad,
      @NonNull CardView cardAcciones, @NonNull CardView cardDialogProducto,
      @NonNull ImageView ivProductoImagen, @NonNull TextView tvCantidad,
      @NonNull TextView tvCodigoProducto, @NonNull TextView tvNombreProducto,
      @NonNull TextView tvPrecioProducto, @NonNull TextView tvStockProducto,
      @NonNull TextView tvSubtituloProducto) {
    this.rootView = rootView;
    this.btnAgregarCarrito = btnAgregarCarrito;
    this.btnAumentarCantidad = btnAumentarCantidad;
    this.btnCerrar = btnCerrar;
    this.btnDisminuirCantidad = btnDisminuirCantidad;
    this.cardAcciones = cardAcciones;
    this.cardDialogProducto = cardDialogProducto;
    this.ivProductoImagen = ivProductoImagen;
    this.tvCantidad = tvCantidad;
    this.tvCodigoProducto = tvCodigoProducto;
    this.tvNombreProducto = tvNombreProducto;
    this.tvPrecioProducto = tvPrecioProducto;
    this.tvStockProducto = tvStockProducto;
    this.tvSubtituloProducto = tvSubtituloProducto;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogProductoEncontradoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogProductoEncontradoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while parent still supplies layout params. The
    // addView below does the attaching and throws NullPointerException if attachToParent is true
    // with a null parent.
    View root = inflater.inflate(R.layout.dialog_producto_encontrado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogProductoEncontradoBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnAgregarCarrito;
      // findChildViewById's result is cast to the declared type on assignment, so a view with this
      // id but another class throws ClassCastException instead of reaching the null check.
      MaterialButton btnAgregarCarrito = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarCarrito == null) {
        break missingId;
      }

      id = R.id.btnAumentarCantidad;
      MaterialCardView btnAumentarCantidad = ViewBindings.findChildViewById(rootView, id);
      if (btnAumentarCantidad == null) {
        break missingId;
      }

      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.btnDisminuirCantidad;
      MaterialCardView btnDisminuirCantidad = ViewBindings.findChildViewById(rootView, id);
      if (btnDisminuirCantidad == null) {
        break missingId;
      }

      id = R.id.cardAcciones;
      CardView cardAcciones = ViewBindings.findChildViewById(rootView, id);
      if (cardAcciones == null) {
        break missingId;
      }

      // This needs no lookup because the layout root is itself the card, so it is cast directly.
      // id keeps its last value, but no break can happen on this step.
      CardView cardDialogProducto = (CardView) rootView;

      id = R.id.ivProductoImagen;
      ImageView ivProductoImagen = ViewBindings.findChildViewById(rootView, id);
      if (ivProductoImagen == null) {
        break missingId;
      }

      // Example: if tvCantidad is absent while the earlier views were found, id holds
      // R.id.tvCantidad at the break. The message then ends with that id's resource name.
      id = R.id.tvCantidad;
      TextView tvCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidad == null) {
        break missingId;
      }

      id = R.id.tvCodigoProducto;
      TextView tvCodigoProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoProducto == null) {
        break missingId;
      }

      id = R.id.tvNombreProducto;
      TextView tvNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreProducto == null) {
        break missingId;
      }

      id = R.id.tvPrecioProducto;
      TextView tvPrecioProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecioProducto == null) {
        break missingId;
      }

      id = R.id.tvStockProducto;
      TextView tvStockProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvStockProducto == null) {
        break missingId;
      }

      id = R.id.tvSubtituloProducto;
      TextView tvSubtituloProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtituloProducto == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here. The same root object fills
      // both rootView and cardDialogProducto.
      return new DialogProductoEncontradoBinding((CardView) rootView, btnAgregarCarrito,
          btnAumentarCantidad, btnCerrar, btnDisminuirCantidad, cardAcciones, cardDialogProducto,
          ivProductoImagen, tvCantidad, tvCodigoProducto, tvNombreProducto, tvPrecioProducto,
          tvStockProducto, tvSubtituloProducto);
    }
    // This point is reached only through a break. getResourceName turns the stored int id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
