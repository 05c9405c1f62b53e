/*
 * Maps the item_total_guardado layout, a MaterialCardView with six TextViews, onto typed fields.
 * inflate creates the tree, optionally adds it to a parent and hands it to bind. bind finds each
 * TextView by id and either returns a fully populated binding or throws, naming the first id it
 * could not find. All fields are final and set once in the private constructor.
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

public final class ItemTotalGuardadoBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvFecha;

  @NonNull
  public final TextView tvNombreCaja;

  @NonNull
  public final TextView tvTotalDebito;

  @NonNull
  public final TextView tvTotalEfectivo;

  @NonNull
  public final TextView tvTotalGeneral;

  @NonNull
  public final TextView tvTotalTransferencia;

  /**
   * Only bind calls this constructor, so it always receives views that were already checked for
   * null.
   */
  private ItemTotalGuardadoBinding(@NonNull MaterialCardView rootView, @NonNull TextView tvFecha,
      @NonNull TextView tvNombreCaja, @NonNull TextView tvTotalDebito,
      @NonNull TextView tvTotalEfectivo, @NonNull TextView tvTotalGeneral,
      @NonNull TextView tvTotalTransferencia) {
    this.rootView = rootView;
    this.tvFecha = tvFecha;
    this.tvNombreCaja = tvNombreCaja;
    this.tvTotalDebito = tvTotalDebito;
    this.tvTotalEfectivo = tvTotalEfectivo;
    this.tvTotalGeneral = tvTotalGeneral;
    this.tvTotalTransferencia = tvTotalTransferencia;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTotalGuardadoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTotalGuardadoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. With attachToParent true and a null parent,
    // addView throws NullPointerException, so that combination needs a non-null parent.
    View root = inflater.inflate(R.layout.item_total_guardado, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTotalGuardadoBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // There are six lookups, in the order tvFecha, tvNombreCaja, tvTotalDebito, tvTotalEfectivo,
    // tvTotalGeneral, tvTotalTransferencia. The id variable is reassigned before each one, so the
    // code after the block knows which lookup failed.
    missingId: {
      id = R.id.tvFecha;
      TextView tvFecha = ViewBindings.findChildViewById(rootView, id);
      if (tvFecha == null) {
        break missingId;
      }

      id = R.id.tvNombreCaja;
      TextView tvNombreCaja = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreCaja == null) {
        break missingId;
      }

      id = R.id.tvTotalDebito;
      TextView tvTotalDebito = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDebito == null) {
        break missingId;
      }

      id = R.id.tvTotalEfectivo;
      TextView tvTotalEfectivo = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEfectivo == null) {
        break missingId;
      }

      id = R.id.tvTotalGeneral;
      TextView tvTotalGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalGeneral == null) {
        break missingId;
      }

      id = R.id.tvTotalTransferencia;
      TextView tvTotalTransferencia = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTransferencia == null) {
        break missingId;
      }

      // Requires a MaterialCardView root; a differently typed root throws ClassCastException even
      // after every child was found.
      return new ItemTotalGuardadoBinding((MaterialCardView) rootView, tvFecha, tvNombreCaja,
          tvTotalDebito, tvTotalEfectivo, tvTotalGeneral, tvTotalTransferencia);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
