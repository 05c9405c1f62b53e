/*
 * Binds the item_membresia_tipo layout to a CardView root plus a MaterialButton, an ImageView and
 * four TextViews. The inflate overloads build the tree and delegate to bind. bind resolves
 * children one by one in a fixed order and aborts at the first one missing. The resulting instance
 * only holds references, so any text, image or click handling is up to its caller, and the binding
 * stays valid only while its views are in use.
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
import com.velvoria.decalle.R;

public final class ItemMembresiaTipoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnElegir;

  @NonNull
  public final CardView cardMembresia;

  @NonNull
  public final ImageView ivIcono;

  @NonNull
  public final TextView tvCaracteristicas;

  @NonNull
  public final TextView tvNombre;

  @NonNull
  public final TextView tvPrecio;

  @NonNull
  public final TextView tvUsuarios;

  private ItemMembresiaTipoBinding(@NonNull CardView rootView, @NonNull MaterialButton btnElegir,
      @NonNull CardView cardMembresia, @NonNull ImageView ivIcono,
      @NonNull TextView tvCaracteristicas, @NonNull TextView tvNombre, @NonNull TextView tvPrecio,
      @NonNull TextView tvUsuarios) {
    this.rootView = rootView;
    this.btnElegir = btnElegir;
    this.cardMembresia = cardMembresia;
    this.ivIcono = ivIcono;
    this.tvCaracteristicas = tvCaracteristicas;
    this.tvNombre = tvNombre;
    this.tvPrecio = tvPrecio;
    this.tvUsuarios = tvUsuarios;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMembresiaTipoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMembresiaTipoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but attaching manually keeps the returned view as the item root
    // with parent-derived layout params. Calling with attachToParent true and a null parent throws
    // on addView.
    View root = inflater.inflate(R.layout.item_membresia_tipo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMembresiaTipoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.btnElegir;
      // ViewBindings.findChildViewById searches the root's children, not the root view itself. A
      // root that is not a ViewGroup therefore yields null here, and the failure is reported as
      // the missing btnElegir.
      MaterialButton btnElegir = ViewBindings.findChildViewById(rootView, id);
      if (btnElegir == null) {
        break missingId;
      }

      // The root is cast only after btnElegir is found. A layout that lacks btnElegir is therefore
      // reported by name before any ClassCastException on the root type can occur.
      CardView cardMembresia = (CardView) rootView;

      id = R.id.ivIcono;
      ImageView ivIcono = ViewBindings.findChildViewById(rootView, id);
      if (ivIcono == null) {
        break missingId;
      }

      id = R.id.tvCaracteristicas;
      TextView tvCaracteristicas = ViewBindings.findChildViewById(rootView, id);
      if (tvCaracteristicas == null) {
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

      id = R.id.tvUsuarios;
      TextView tvUsuarios = ViewBindings.findChildViewById(rootView, id);
      if (tvUsuarios == null) {
        break missingId;
      }

      // cardMembresia and rootView end up as the same CardView object, so changes made through
      // either field affect one view.
      return new ItemMembresiaTipoBinding((CardView) rootView, btnElegir, cardMembresia, ivIcono,
          tvCaracteristicas, tvNombre, tvPrecio, tvUsuarios);
    }
    // id still holds the failing lookup. getResourceName turns it into a readable
    // package:type/entry string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
