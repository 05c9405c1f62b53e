/*
 * Holds typed references to the views of the dialog_detalle_comanda layout, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree and hand it to bind. bind
 * finds each of the eighteen required child views by id and passes them, with the FrameLayout
 * root, to the private constructor, so bind is the only way an instance is made. If any required
 * view is absent, bind stops at the first one in its fixed order and throws, so a binding never
 * holds a partial set of views.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class DialogDetalleComandaBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it typed as FrameLayout instead
   * of the plain View of the interface.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final MaterialCardView cardNota;

  @NonNull
  public final RecyclerView rvProductosComanda;

  @NonNull
  public final TextView tvCanalComanda;

  @NonNull
  public final TextView tvCliente;

  @NonNull
  public final TextView tvClienteMesa;

  @NonNull
  public final TextView tvEstadoComanda;

  @NonNull
  public final TextView tvFechaComanda;

  @NonNull
  public final TextView tvFechaEntregada;

  @NonNull
  public final TextView tvLlevarRetirar;

  @NonNull
  public final TextView tvMesero;

  @NonNull
  public final TextView tvMetodo;

  @NonNull
  public final TextView tvNotaComanda;

  @NonNull
  public final TextView tvNumeroComanda;

  @NonNull
  public final TextView tvPropina;

  @NonNull
  public final TextView tvRecargoCanal;

  @NonNull
  public final TextView tvSubtotalSinPropina;

  @NonNull
  public final TextView tvTotalComanda;

  /**
   * Private so that only bind can create a binding, and only after it has checked that every
   * argument was found; each final field is set here exactly once.
   */
  private DialogDetalleComandaBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnCerrar,
      @NonNull MaterialCardView cardNota, @NonNull RecyclerView rvProductosComanda,
      @NonNull TextView tvCanalComanda, @NonNull TextView tvCliente, @NonNull TextView tvClienteMesa,
      @NonNull TextView tvEstadoComanda, @NonNull TextView tvFechaComanda,
      @NonNull TextView tvFechaEntregada, @NonNull TextView tvLlevarRetirar,
      @NonNull TextView tvMesero, @NonNull TextView tvMetodo, @NonNull TextView tvNotaComanda,
      @NonNull TextView tvNumeroComanda, @NonNull TextView tvPropina,
      @NonNull TextView tvRecargoCanal, @NonNull TextView tvSubtotalSinPropina,
      @NonNull TextView tvTotalComanda) {
    this.rootView = rootView;
    this.btnCerrar = btnCerrar;
    this.cardNota = cardNota;
    this.rvProductosComanda = rvProductosComanda;
    this.tvCanalComanda = tvCanalComanda;
    this.tvCliente = tvCliente;
    this.tvClienteMesa = tvClienteMesa;
    this.tvEstadoComanda = tvEstadoComanda;
    this.tvFechaComanda = tvFechaComanda;
    this.tvFechaEntregada = tvFechaEntregada;
    this.tvLlevarRetirar = tvLlevarRetirar;
    this.tvMesero = tvMesero;
    this.tvMetodo = tvMetodo;
    this.tvNotaComanda = tvNotaComanda;
    this.tvNumeroComanda = tvNumeroComanda;
    this.tvPropina = tvPropina;
    this.tvRecargoCanal = tvRecargoCanal;
    this.tvSubtotalSinPropina = tvSubtotalSinPropina;
    this.tvTotalComanda = tvTotalComanda;
  }

  /**
   * Returns the top view of the inflated layout, the one a caller attaches or shows; every public
   * field is a view inside this same tree.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the returned root gets no layout params from
   * a container and the caller decides where to add it.
   */
  @NonNull
  public static DialogDetalleComandaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, because parent.addView is called when it
   * is true.
   */
  @NonNull
  public static DialogDetalleComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build the root's layout params from
    // parent while leaving the actual attach to the step below. In this form the inflater returns
    // the layout's own root rather than parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_detalle_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child view by id in a fixed order and fails fast on the first missing
   * one, turning a layout mismatch into an exception that names the absent view.
   */
  @NonNull
  public static DialogDetalleComandaBinding bind(@NonNull View rootView) {
    // Holds the id being searched for at each step, so after a break it still identifies which
    // view was not found.
    int id;
    // Any break out of this labelled block skips the return and falls through to the exception
    // below.
    missingId: {
      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.cardNota;
      MaterialCardView cardNota = ViewBindings.findChildViewById(rootView, id);
      if (cardNota == null) {
        break missingId;
      }

      id = R.id.rvProductosComanda;
      RecyclerView rvProductosComanda = ViewBindings.findChildViewById(rootView, id);
      if (rvProductosComanda == null) {
        break missingId;
      }

      id = R.id.tvCanalComanda;
      TextView tvCanalComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvCanalComanda == null) {
        break missingId;
      }

      id = R.id.tvCliente;
      TextView tvCliente = ViewBindings.findChildViewById(rootView, id);
      if (tvCliente == null) {
        break missingId;
      }

      id = R.id.tvClienteMesa;
      TextView tvClienteMesa = ViewBindings.findChildViewById(rootView, id);
      if (tvClienteMesa == null) {
        break missingId;
      }

      id = R.id.tvEstadoComanda;
      TextView tvEstadoComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoComanda == null) {
        break missingId;
      }

      id = R.id.tvFechaComanda;
      TextView tvFechaComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaComanda == null) {
        break missingId;
      }

      id = R.id.tvFechaEntregada;
      TextView tvFechaEntregada = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaEntregada == null) {
        break missingId;
      }

      id = R.id.tvLlevarRetirar;
      TextView tvLlevarRetirar = ViewBindings.findChildViewById(rootView, id);
      if (tvLlevarRetirar == null) {
        break missingId;
      }

      id = R.id.tvMesero;
      TextView tvMesero = ViewBindings.findChildViewById(rootView, id);
      if (tvMesero == null) {
        break missingId;
      }

      id = R.id.tvMetodo;
      TextView tvMetodo = ViewBindings.findChildViewById(rootView, id);
      if (tvMetodo == null) {
        break missingId;
      }

      id = R.id.tvNotaComanda;
      TextView tvNotaComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvNotaComanda == null) {
        break missingId;
      }

      id = R.id.tvNumeroComanda;
      TextView tvNumeroComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvNumeroComanda == null) {
        break missingId;
      }

      id = R.id.tvPropina;
      TextView tvPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvPropina == null) {
        break missingId;
      }

      id = R.id.tvRecargoCanal;
      TextView tvRecargoCanal = ViewBindings.findChildViewById(rootView, id);
      if (tvRecargoCanal == null) {
        break missingId;
      }

      id = R.id.tvSubtotalSinPropina;
      TextView tvSubtotalSinPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtotalSinPropina == null) {
        break missingId;
      }

      id = R.id.tvTotalComanda;
      TextView tvTotalComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalComanda == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout; any other root type makes it
      // throw ClassCastException.
      return new DialogDetalleComandaBinding((FrameLayout) rootView, btnCerrar, cardNota,
          rvProductosComanda, tvCanalComanda, tvCliente, tvClienteMesa, tvEstadoComanda,
          tvFechaComanda, tvFechaEntregada, tvLlevarRetirar, tvMesero, tvMetodo, tvNotaComanda,
          tvNumeroComanda, tvPropina, tvRecargoCanal, tvSubtotalSinPropina, tvTotalComanda);
    }
    // Example: if the layout lacks tvMesero but has every view checked before it, id equals
    // R.id.tvMesero here and the message ends with that view's full resource name in
    // package:id/tvMesero form; the views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
