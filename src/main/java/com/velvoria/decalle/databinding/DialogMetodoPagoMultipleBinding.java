/*
 * Binds the dialog_metodo_pago_multiple layout: a ScrollView root holding thirteen required views,
 * namely four buttons, a CardView, two EditTexts, three Spinners, a Switch and two TextViews.
 * Callers get an instance only through inflate or bind. inflate builds the tree and delegates to
 * bind, which resolves every id before calling the private constructor, so each public field is
 * non-null once a binding exists.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class DialogMetodoPagoMultipleBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final MaterialButton btnCancel;

  /**
   * Typed as a plain Button, unlike the three MaterialButton fields, so only Button's API is
   * available through it without a cast.
   */
  @NonNull
  public final Button btnImprimir;

  @NonNull
  public final MaterialButton btnOpcional;

  @NonNull
  public final CardView cardTotalPropina;

  @NonNull
  public final EditText etMontoMetodo1;

  @NonNull
  public final EditText etPropinaManual;

  @NonNull
  public final Spinner spinnerMetodo1;

  @NonNull
  public final Spinner spinnerMetodo2;

  @NonNull
  public final Spinner spinnerPropina;

  /**
   * This is the framework android.widget.Switch. The lookup in bind is assigned to this type, so
   * the layout element must be compatible with it or a ClassCastException results.
   */
  @NonNull
  public final Switch switchPropina;

  @NonNull
  public final TextView tvMontoMetodo2;

  @NonNull
  public final TextView tvTotalConPropina;

  /**
   * Only bind calls this, after confirming that all thirteen lookups succeeded.
   */
  private DialogMetodoPagoMultipleBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAccept, @NonNull MaterialButton btnCancel,
      @NonNull Button btnImprimir, @NonNull MaterialButton btnOpcional,
      @NonNull CardView cardTotalPropina, @NonNull EditText etMontoMetodo1,
      @NonNull EditText etPropinaManual, @NonNull Spinner spinnerMetodo1,
      @NonNull Spinner spinnerMetodo2, @NonNull Spinner spinnerPropina,
      @NonNull Switch switchPropina, @NonNull TextView tvMontoMetodo2,
      @NonNull TextView tvTotalConPropina) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.btnImprimir = btnImprimir;
    this.btnOpcional = btnOpcional;
    this.cardTotalPropina = cardTotalPropina;
    this.etMontoMetodo1 = etMontoMetodo1;
    this.etPropinaManual = etPropinaManual;
    this.spinnerMetodo1 = spinnerMetodo1;
    this.spinnerMetodo2 = spinnerMetodo2;
    this.spinnerPropina = spinnerPropina;
    this.switchPropina = switchPropina;
    this.tvMontoMetodo2 = tvMontoMetodo2;
    this.tvTotalConPropina = tvTotalConPropina;
  }

  /**
   * Typed as ScrollView, so callers can use its scrolling methods on the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMetodoPagoMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the root gets no parent-derived layout params
    // and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMetodoPagoMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can make matching layout params. attachToRoot is false
    // so the returned view is the layout root, and attaching happens separately below, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_metodo_pago_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMetodoPagoMultipleBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so a break leaves id pointing at the view that
    // failed. For example, if spinnerMetodo2 is missing while the eight views before it exist, the
    // message below names spinnerMetodo2 and the later views are never searched.
    missingId: {
      id = R.id.btnAccept;
      MaterialButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnImprimir;
      Button btnImprimir = ViewBindings.findChildViewById(rootView, id);
      if (btnImprimir == null) {
        break missingId;
      }

      id = R.id.btnOpcional;
      MaterialButton btnOpcional = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcional == null) {
        break missingId;
      }

      id = R.id.cardTotalPropina;
      CardView cardTotalPropina = ViewBindings.findChildViewById(rootView, id);
      if (cardTotalPropina == null) {
        break missingId;
      }

      id = R.id.etMontoMetodo1;
      EditText etMontoMetodo1 = ViewBindings.findChildViewById(rootView, id);
      if (etMontoMetodo1 == null) {
        break missingId;
      }

      id = R.id.etPropinaManual;
      EditText etPropinaManual = ViewBindings.findChildViewById(rootView, id);
      if (etPropinaManual == null) {
        break missingId;
      }

      id = R.id.spinnerMetodo1;
      Spinner spinnerMetodo1 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMetodo1 == null) {
        break missingId;
      }

      id = R.id.spinnerMetodo2;
      Spinner spinnerMetodo2 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMetodo2 == null) {
        break missingId;
      }

      id = R.id.spinnerPropina;
      Spinner spinnerPropina = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPropina == null) {
        break missingId;
      }

      id = R.id.switchPropina;
      Switch switchPropina = ViewBindings.findChildViewById(rootView, id);
      if (switchPropina == null) {
        break missingId;
      }

      id = R.id.tvMontoMetodo2;
      TextView tvMontoMetodo2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMontoMetodo2 == null) {
        break missingId;
      }

      id = R.id.tvTotalConPropina;
      TextView tvTotalConPropina = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalConPropina == null) {
        break missingId;
      }

      return new DialogMetodoPagoMultipleBinding((ScrollView) rootView, btnAccept, btnCancel,
          btnImprimir, btnOpcional, cardTotalPropina, etMontoMetodo1, etPropinaManual, spinnerMetodo1,
          spinnerMetodo2, spinnerPropina, switchPropina, tvMontoMetodo2, tvTotalConPropina);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
