/*
 * Holds direct references into an item_mesas layout whose root is a MaterialCardView, plus a
 * LinearLayout, an ImageView and a TextView inside it. inflate creates the tree and always
 * finishes in bind. bind checks each required child and either returns a complete binding or
 * throws a NullPointerException naming the first id it could not find.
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

import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class ItemMesasBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView cardViewMesa;

  @NonNull
  public final LinearLayout contenedorMesa;

  @NonNull
  public final ImageView ivMesaIcon;

  @NonNull
  public final TextView tvMesaNumero;

  private ItemMesasBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardViewMesa, @NonNull LinearLayout contenedorMesa,
      @NonNull ImageView ivMesaIcon, @NonNull TextView tvMesaNumero) {
    this.rootView = rootView;
    this.cardViewMesa = cardViewMesa;
    this.contenedorMesa = contenedorMesa;
    this.ivMesaIcon = ivMesaIcon;
    this.tvMesaNumero = tvMesaNumero;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMesasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMesasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so that the inflated card, not the parent, is returned. The manual
    // addView below then attaches it when attachToParent is true, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_mesas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMesasBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      // cardViewMesa is the root cast to MaterialCardView, so it refers to the same view as
      // getRoot(). Any other root type throws ClassCastException before any lookup.
      MaterialCardView cardViewMesa = (MaterialCardView) rootView;

      id = R.id.contenedorMesa;
      // The lookups run in the order contenedorMesa, ivMesaIcon, tvMesaNumero. If both of the last
      // two are missing, only ivMesaIcon is named, because the block exits at the first null.
      LinearLayout contenedorMesa = ViewBindings.findChildViewById(rootView, id);
      if (contenedorMesa == null) {
        break missingId;
      }

      id = R.id.ivMesaIcon;
      ImageView ivMesaIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMesaIcon == null) {
        break missingId;
      }

      id = R.id.tvMesaNumero;
      TextView tvMesaNumero = ViewBindings.findChildViewById(rootView, id);
      if (tvMesaNumero == null) {
        break missingId;
      }

      return new ItemMesasBinding((MaterialCardView) rootView, cardViewMesa, contenedorMesa,
          ivMesaIcon, tvMesaNumero);
    }
    // The id left over from the aborted lookup is resolved to its resource name for the message,
    // such as package:id/tvMesaNumero when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
