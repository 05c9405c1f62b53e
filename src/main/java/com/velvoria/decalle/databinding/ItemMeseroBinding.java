/*
 * Binds the item_mesero layout, whose MaterialCardView root holds six TextViews. Unlike the card
 * layouts that also expose their root as a field, this root is reachable only through getRoot. The
 * inflate overloads build the view and call bind. bind performs six sequential lookups and either
 * returns every TextView or throws at the first missing one. No values are set here, so filling in
 * names or totals is left to the caller.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class ItemMeseroBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvNombreMesero;

  @NonNull
  public final TextView tvTituloMesero;

  @NonNull
  public final TextView tvTotalDebitoPropina;

  @NonNull
  public final TextView tvTotalEfectivoPropina;

  @NonNull
  public final TextView tvTotalGeneralPropina;

  @NonNull
  public final TextView tvTotalTransferenciaPropina;

  private ItemMeseroBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvNombreMesero,
      @NonNull TextView tvTituloMesero, @NonNull TextView tvTotalDebitoPropina,
      @NonNull TextView tvTotalEfectivoPropina, @NonNull TextView tvTotalGeneralPropina,
      @NonNull TextView tvTotalTransferenciaPropina) {
    this.rootView = rootView;
    this.tvNombreMesero = tvNombreMesero;
    this.tvTituloMesero = tvTituloMesero;
    this.tvTotalDebitoPropina = tvTotalDebitoPropina;
    this.tvTotalEfectivoPropina = tvTotalEfectivoPropina;
    this.tvTotalGeneralPropina = tvTotalGeneralPropina;
    this.tvTotalTransferenciaPropina = tvTotalTransferenciaPropina;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMeseroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMeseroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. When attachToParent is true, the view is added by
    // hand below, and a null parent then causes a NullPointerException.
    View root = inflater.inflate(R.layout.item_mesero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMeseroBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      // The six lookups run from tvNombreMesero down to tvTotalTransferenciaPropina. id is
      // overwritten before each one, so it always names the view currently being searched.
      id = R.id.tvNombreMesero;
      TextView tvNombreMesero = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreMesero == null) {
        break missingId;
      }

      id = R.id.tvTituloMesero;
      TextView tvTituloMesero = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloMesero == null) {
        break missingId;
      }

      id = R.id.tvTotalDebitoPropina;
      TextView tvTotalDebitoPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDebitoPropina == null) {
        break missingId;
      }

      id = R.id.tvTotalEfectivoPropina;
      TextView tvTotalEfectivoPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEfectivoPropina == null) {
        break missingId;
      }

      // For example, with the first four TextViews present but tvTotalGeneralPropina absent, the
      // block breaks here. tvTotalTransferenciaPropina is never looked up, and the message names
      // tvTotalGeneralPropina.
      id = R.id.tvTotalGeneralPropina;
      TextView tvTotalGeneralPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalGeneralPropina == null) {
        break missingId;
      }

      id = R.id.tvTotalTransferenciaPropina;
      TextView tvTotalTransferenciaPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTransferenciaPropina == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView only after all six children are found. A root of
      // another type therefore fails with ClassCastException at this point, not with the
      // missing-view message.
      return new ItemMeseroBinding((MaterialCardView) rootView, tvNombreMesero, tvTituloMesero,
          tvTotalDebitoPropina, tvTotalEfectivoPropina, tvTotalGeneralPropina,
          tvTotalTransferenciaPropina);
    }
    // id names the first missing child. getResourceName converts that integer into a
    // package:id/name string, so the exception shows a readable id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
