/*
 * Wraps the dialog_escanear_codigo layout, giving typed access to its two MaterialButtons and its
 * EditText under a LinearLayout root. The inflate overloads create the view tree and pass it to
 * bind, which is the sole path to the private constructor and throws if any of the three views is
 * missing.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class DialogEscanearCodigoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnConfirmar;

  @NonNull
  public final MaterialButton btnEscanear;

  @NonNull
  public final EditText etCodigoManual;

  /**
   * Reached only from bind, once all three views have been found non-null.
   */
  private DialogEscanearCodigoBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnConfirmar, @NonNull MaterialButton btnEscanear,
      @NonNull EditText etCodigoManual) {
    this.rootView = rootView;
    this.btnConfirmar = btnConfirmar;
    this.btnEscanear = btnEscanear;
    this.etCodigoManual = etCodigoManual;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEscanearCodigoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEscanearCodigoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs, and
    // parent only supplies layout params. The add step below needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_escanear_codigo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEscanearCodigoBinding bind(@NonNull View rootView) {
    int id;
    // Views are checked in the order btnConfirmar, btnEscanear, etCodigoManual. A missing one
    // breaks out with id still set to it, so the exception names the first absent view.
    missingId: {
      id = R.id.btnConfirmar;
      MaterialButton btnConfirmar = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmar == null) {
        break missingId;
      }

      id = R.id.btnEscanear;
      MaterialButton btnEscanear = ViewBindings.findChildViewById(rootView, id);
      if (btnEscanear == null) {
        break missingId;
      }

      id = R.id.etCodigoManual;
      EditText etCodigoManual = ViewBindings.findChildViewById(rootView, id);
      if (etCodigoManual == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a LinearLayout.
      return new DialogEscanearCodigoBinding((LinearLayout) rootView, btnConfirmar, btnEscanear,
          etCodigoManual);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
