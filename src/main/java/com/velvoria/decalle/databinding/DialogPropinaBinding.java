/*
 * Exposes typed handles to the nine child views of the dialog_propina layout under a LinearLayout
 * root. Those views are three MaterialButtons, a CardView, an EditText, a Spinner, a Switch and
 * two TextViews. Either inflate overload produces the root and feeds it to bind. bind searches for
 * each child by id in declaration order and builds the holder only when all nine are found. The
 * fields are final, so a binding keeps pointing at the one tree it was created from.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public final class DialogPropinaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final MaterialButton btnCancel;

  @NonNull
  public final MaterialButton btnOpcional;

  @NonNull
  public final CardView cardTotalPropina;

  @NonNull
  public final EditText etPropinaManual2;

  @NonNull
  public final Spinner spinnerPropina2;

  /**
   * This is the platform android.widget.Switch type, so the layout must use that class under this
   * id or bind fails with ClassCastException.
   */
  @NonNull
  public final Switch switchPropina2;

  @NonNull
  public final TextView tvMontoMetodo2;

  @NonNull
  public final TextView tvTotalConPropina;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only once all nine
   * views are in hand.
   */
  private DialogPropinaBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAccept,
      @NonNull MaterialButton btnCancel, @NonNull MaterialButton btnOpcional,
      @NonNull CardView cardTotalPropina, @NonNull EditText etPropinaManual2,
      @NonNull Spinner spinnerPropina2, @NonNull Switch switchPropina2,
      @NonNull TextView tvMontoMetodo2, @NonNull TextView tvTotalConPropina) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.btnOpcional = btnOpcional;
    this.cardTotalPropina = cardTotalPropina;
    this.etPropinaManual2 = etPropinaManual2;
    this.spinnerPropina2 = spinnerPropina2;
    this.switchPropina2 = switchPropina2;
    this.tvMontoMetodo2 = tvMontoMetodo2;
    this.tvTotalConPropina = tvTotalConPropina;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPropinaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPropinaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so parent only provides layout params; addView then
    // attaches, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_propina, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPropinaBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first null. If several views are absent, only
      // the first of them, in this order, is named in the exception.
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

      id = R.id.etPropinaManual2;
      EditText etPropinaManual2 = ViewBindings.findChildViewById(rootView, id);
      if (etPropinaManual2 == null) {
        break missingId;
      }

      id = R.id.spinnerPropina2;
      Spinner spinnerPropina2 = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPropina2 == null) {
        break missingId;
      }

      id = R.id.switchPropina2;
      // The lookup result is cast to Switch on assignment, so a different widget class under this
      // id throws ClassCastException rather than NullPointerException.
      Switch switchPropina2 = ViewBindings.findChildViewById(rootView, id);
      if (switchPropina2 == null) {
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

      // The root must be a LinearLayout; any other root type makes this cast throw.
      return new DialogPropinaBinding((LinearLayout) rootView, btnAccept, btnCancel, btnOpcional,
          cardTotalPropina, etPropinaManual2, spinnerPropina2, switchPropina2, tvMontoMetodo2,
          tvTotalConPropina);
    }
    // The exception message is built from the id stored just before the failed lookup, turned into
    // its package:type/entry resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
