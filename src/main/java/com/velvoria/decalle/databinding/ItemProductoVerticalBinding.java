/*
 * Binds the item_producto_vertical layout, rooted at a CardView, to six typed child fields: an add
 * button, a nested MaterialCardView, an image and three text views. The inflate overloads create
 * the tree and pass it to bind, and bind may also be called on its own with a tree inflated
 * elsewhere. Construction happens only after all six lookups succeed, so every field refers to a
 * view inside the same root.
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

public final class ItemProductoVerticalBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnAgregar;

  /**
   * A card found by id below the root; it is a separate view from rootView.
   */
  @NonNull
  public final MaterialCardView cardAgregar;

  @NonNull
  public final ImageView imgProducto;

  @NonNull
  public final TextView tvStockVertical;

  @NonNull
  public final TextView txtPrecioProducto;

  @NonNull
  public final TextView txtTituloProducto;

  private ItemProductoVerticalBinding(@NonNull CardView rootView,
      @NonNull MaterialButton btnAgregar, @NonNull MaterialCardView cardAgregar,
      @NonNull ImageView imgProducto, @NonNull TextView tvStockVertical,
      @NonNull TextView txtPrecioProducto, @NonNull TextView txtTituloProducto) {
    this.rootView = rootView;
    this.btnAgregar = btnAgregar;
    this.cardAgregar = cardAgregar;
    this.imgProducto = imgProducto;
    this.tvStockVertical = tvStockVertical;
    this.txtPrecioProducto = txtPrecioProducto;
    this.txtTituloProducto = txtTituloProducto;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then calling addView makes the returned binding's root the
    // inflated layout root, not the parent. With attach true, the inflater would return the parent
    // instead.
    View root = inflater.inflate(R.layout.item_producto_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoVerticalBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // If several children are missing, the exception names only the first in this order:
    // btnAgregar, cardAgregar, imgProducto, tvStockVertical, txtPrecioProducto, txtTituloProducto.
    missingId: {
      id = R.id.btnAgregar;
      MaterialButton btnAgregar = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregar == null) {
        break missingId;
      }

      id = R.id.cardAgregar;
      MaterialCardView cardAgregar = ViewBindings.findChildViewById(rootView, id);
      if (cardAgregar == null) {
        break missingId;
      }

      id = R.id.imgProducto;
      ImageView imgProducto = ViewBindings.findChildViewById(rootView, id);
      if (imgProducto == null) {
        break missingId;
      }

      id = R.id.tvStockVertical;
      TextView tvStockVertical = ViewBindings.findChildViewById(rootView, id);
      if (tvStockVertical == null) {
        break missingId;
      }

      id = R.id.txtPrecioProducto;
      TextView txtPrecioProducto = ViewBindings.findChildViewById(rootView, id);
      if (txtPrecioProducto == null) {
        break missingId;
      }

      id = R.id.txtTituloProducto;
      TextView txtTituloProducto = ViewBindings.findChildViewById(rootView, id);
      if (txtTituloProducto == null) {
        break missingId;
      }

      return new ItemProductoVerticalBinding((CardView) rootView, btnAgregar, cardAgregar,
          imgProducto, tvStockVertical, txtPrecioProducto, txtTituloProducto);
    }
    // getResourceName gives a package:type/entry string, so the message identifies the missing id
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
