/*
 * Binds the header_comanda layout, whose root is a LinearLayout, to typed fields for its two
 * buttons, two card views, six text inputs and two switches. inflate builds the tree and calls
 * bind, which finds each child by id in a fixed order. bind stops at the first absent view with a
 * NullPointerException naming it; otherwise the private constructor stores them all. Every field
 * is required, so a successful bind leaves no field null.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class HeaderComandaBinding implements ViewBinding {
  /**
   * Kept as LinearLayout so getRoot can return that type and callers need no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnGuardarComanda;

  @NonNull
  public final MaterialButton btnTogglePrint;

  @NonNull
  public final CardView cvOpcionConMonto;

  @NonNull
  public final CardView cvOpcionSinMonto;

  @NonNull
  public final EditText etCliente;

  @NonNull
  public final EditText etClienteMesa;

  @NonNull
  public final EditText etDescuento;

  @NonNull
  public final EditText etMontoOpcion;

  @NonNull
  public final EditText etNotasBarraComanda;

  @NonNull
  public final EditText etNotasComanda;

  @NonNull
  public final Switch switchLlevar;

  @NonNull
  public final Switch switchOpcionSinMonto;

  private HeaderComandaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnGuardarComanda, @NonNull MaterialButton btnTogglePrint,
      @NonNull CardView cvOpcionConMonto, @NonNull CardView cvOpcionSinMonto,
      @NonNull EditText etCliente, @NonNull EditText etClienteMesa, @NonNull EditText etDescuento,
      @NonNull EditText etMontoOpcion, @NonNull EditText etNotasBarraComanda,
      @NonNull EditText etNotasComanda, @NonNull Switch switchLlevar,
      @NonNull Switch switchOpcionSinMonto) {
    this.rootView = rootView;
    this.btnGuardarComanda = btnGuardarComanda;
    this.btnTogglePrint = btnTogglePrint;
    this.cvOpcionConMonto = cvOpcionConMonto;
    this.cvOpcionSinMonto = cvOpcionSinMonto;
    this.etCliente = etCliente;
    this.etClienteMesa = etClienteMesa;
    this.etDescuento = etDescuento;
    this.etMontoOpcion = etMontoOpcion;
    this.etNotasBarraComanda = etNotasBarraComanda;
    this.etNotasComanda = etNotasComanda;
    this.switchLlevar = switchLlevar;
    this.switchOpcionSinMonto = switchOpcionSinMonto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderComandaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is false here, so the parent only supplies layout params. The addView below
    // attaches the root on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.header_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderComandaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing view leaves the block through break with id set to that view's id. Because the
    // lookups run in field order, only the first absent view is reported.
    missingId: {
      id = R.id.btnGuardarComanda;
      MaterialButton btnGuardarComanda = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarComanda == null) {
        break missingId;
      }

      id = R.id.btnTogglePrint;
      MaterialButton btnTogglePrint = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePrint == null) {
        break missingId;
      }

      id = R.id.cvOpcionConMonto;
      CardView cvOpcionConMonto = ViewBindings.findChildViewById(rootView, id);
      if (cvOpcionConMonto == null) {
        break missingId;
      }

      id = R.id.cvOpcionSinMonto;
      CardView cvOpcionSinMonto = ViewBindings.findChildViewById(rootView, id);
      if (cvOpcionSinMonto == null) {
        break missingId;
      }

      id = R.id.etCliente;
      EditText etCliente = ViewBindings.findChildViewById(rootView, id);
      if (etCliente == null) {
        break missingId;
      }

      id = R.id.etClienteMesa;
      EditText etClienteMesa = ViewBindings.findChildViewById(rootView, id);
      if (etClienteMesa == null) {
        break missingId;
      }

      id = R.id.etDescuento;
      EditText etDescuento = ViewBindings.findChildViewById(rootView, id);
      if (etDescuento == null) {
        break missingId;
      }

      id = R.id.etMontoOpcion;
      EditText etMontoOpcion = ViewBindings.findChildViewById(rootView, id);
      if (etMontoOpcion == null) {
        break missingId;
      }

      id = R.id.etNotasBarraComanda;
      EditText etNotasBarraComanda = ViewBindings.findChildViewById(rootView, id);
      if (etNotasBarraComanda == null) {
        break missingId;
      }

      id = R.id.etNotasComanda;
      EditText etNotasComanda = ViewBindings.findChildViewById(rootView, id);
      if (etNotasComanda == null) {
        break missingId;
      }

      id = R.id.switchLlevar;
      Switch switchLlevar = ViewBindings.findChildViewById(rootView, id);
      if (switchLlevar == null) {
        break missingId;
      }

      id = R.id.switchOpcionSinMonto;
      Switch switchOpcionSinMonto = ViewBindings.findChildViewById(rootView, id);
      if (switchOpcionSinMonto == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout. A root of another type fails
      // here with ClassCastException instead of the missing-view exception.
      return new HeaderComandaBinding((LinearLayout) rootView, btnGuardarComanda, btnTogglePrint,
          cvOpcionConMonto, cvOpcionSinMonto, etCliente, etClienteMesa, etDescuento, etMontoOpcion,
          etNotasBarraComanda, etNotasComanda, switchLlevar, switchOpcionSinMonto);
    }
    // Builds the message from the resource name of the last id tried. For example, if etDescuento
    // is the first view not found, its name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
