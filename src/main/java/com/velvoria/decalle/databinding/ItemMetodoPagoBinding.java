/*
 * Binds the item_metodo_pago layout to a CardView root, one ImageView and one TextView. The
 * inflate overloads inflate the layout and call bind. bind casts the root, then looks up the two
 * children, and throws a NullPointerException naming any child that is absent.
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

import com.velvoria.decalle.R;

public final class ItemMetodoPagoBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardMetodo;

  @NonNull
  public final ImageView ivIconoMetodo;

  @NonNull
  public final TextView tvNombreMetodo;

  private ItemMetodoPagoBinding(@NonNull CardView rootView, @NonNull CardView cardMetodo,
      @NonNull ImageView ivIconoMetodo, @NonNull TextView tvNombreMetodo) {
    this.rootView = rootView;
    this.cardMetodo = cardMetodo;
    this.ivIconoMetodo = ivIconoMetodo;
    this.tvNombreMetodo = tvNombreMetodo;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMetodoPagoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMetodoPagoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the card itself while still using parent for
    // layout params. The card is then added manually if requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_metodo_pago, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMetodoPagoBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      // cardMetodo is simply the root cast to CardView, so it is the same object getRoot returns.
      // A non-CardView root fails here before any child lookup.
      CardView cardMetodo = (CardView) rootView;

      id = R.id.ivIconoMetodo;
      ImageView ivIconoMetodo = ViewBindings.findChildViewById(rootView, id);
      if (ivIconoMetodo == null) {
        break missingId;
      }

      // This lookup is reached only if ivIconoMetodo was found. When both children are missing,
      // the message therefore names ivIconoMetodo.
      id = R.id.tvNombreMetodo;
      TextView tvNombreMetodo = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreMetodo == null) {
        break missingId;
      }

      return new ItemMetodoPagoBinding((CardView) rootView, cardMetodo, ivIconoMetodo,
          tvNombreMetodo);
    }
    // The leftover id identifies the failed lookup, for example package:id/tvNombreMetodo when
    // only the text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
