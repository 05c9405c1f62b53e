/*
 * Binds the dialog_codigo_qr layout, a LinearLayout root with a continue MaterialButton, a
 * TextInputEditText and a TextInputLayout. inflate creates the tree and passes it to bind, and
 * bind can be used alone on an existing tree. Each of the three children is found by its own id
 * before the constructor runs, so a returned binding never holds a null field.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;

public final class DialogCodigoQrBinding implements ViewBinding {
  /**
   * Root returned by getRoot. The cast in bind makes a non-LinearLayout root throw
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnContinuarQR;

  @NonNull
  public final TextInputEditText etCodigoQR;

  @NonNull
  public final TextInputLayout tilCodigoQR;

  private DialogCodigoQrBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnContinuarQR, @NonNull TextInputEditText etCodigoQR,
      @NonNull TextInputLayout tilCodigoQR) {
    this.rootView = rootView;
    this.btnContinuarQR = btnContinuarQR;
    this.etCodigoQR = etCodigoQR;
    this.tilCodigoQR = tilCodigoQR;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCodigoQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation. Attachment happens later
   * through addView, only when attachToParent is true, and then parent must be non-null.
   */
  @NonNull
  public static DialogCodigoQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_codigo_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCodigoQrBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.btnContinuarQR;
      MaterialButton btnContinuarQR = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuarQR == null) {
        break missingId;
      }

      id = R.id.etCodigoQR;
      TextInputEditText etCodigoQR = ViewBindings.findChildViewById(rootView, id);
      if (etCodigoQR == null) {
        break missingId;
      }

      // Found separately from etCodigoQR, so the layout must declare this id as well.
      id = R.id.tilCodigoQR;
      TextInputLayout tilCodigoQR = ViewBindings.findChildViewById(rootView, id);
      if (tilCodigoQR == null) {
        break missingId;
      }

      return new DialogCodigoQrBinding((LinearLayout) rootView, btnContinuarQR, etCodigoQR,
          tilCodigoQR);
    }
    // The id holds the first child that was not found, in button, edit text, layout order, and the
    // message shows its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
