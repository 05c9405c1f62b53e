/*
 * Binds the dialog_admin_login layout: a LinearLayout root with two MaterialButtons, two
 * TextInputEditTexts, two TextInputLayouts and a title TextView. A caller inflates the layout,
 * which passes the tree to bind, or calls bind on a tree it already holds. bind resolves all seven
 * children, and each edit text and its TextInputLayout is found as a separate view by its own id.
 * Only when every lookup succeeds does the private constructor run, so no field of a returned
 * instance is null. Otherwise an exception names the first missing id.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;

public final class DialogAdminLoginBinding implements ViewBinding {
  /**
   * Root handed out by getRoot. bind casts it to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnIngresar;

  @NonNull
  public final TextInputEditText etClaveAdmin;

  @NonNull
  public final TextInputEditText etRutAdmin;

  /**
   * Looked up independently of etClaveAdmin, so the layout must declare both ids even though they
   * are kept as two fields.
   */
  @NonNull
  public final TextInputLayout tilClaveAdmin;

  @NonNull
  public final TextInputLayout tilRutAdmin;

  @NonNull
  public final TextView tvTituloAdmin;

  private DialogAdminLoginBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelar, @NonNull MaterialButton btnIngresar,
      @NonNull TextInputEditText etClaveAdmin, @NonNull TextInputEditText etRutAdmin,
      @NonNull TextInputLayout tilClaveAdmin, @NonNull TextInputLayout tilRutAdmin,
      @NonNull TextView tvTituloAdmin) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnIngresar = btnIngresar;
    this.etClaveAdmin = etClaveAdmin;
    this.etRutAdmin = etRutAdmin;
    this.tilClaveAdmin = tilClaveAdmin;
    this.tilRutAdmin = tilRutAdmin;
    this.tvTituloAdmin = tvTituloAdmin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAdminLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is fixed at false, so the inflater only reads layout parameters from parent.
   * addView attaches the tree afterwards when asked, which needs a non-null parent.
   */
  @NonNull
  public static DialogAdminLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_admin_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAdminLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Lookups run in field-name order, buttons first, then edit texts, layouts and title. If
    // etRutAdmin and tvTituloAdmin are both absent, only etRutAdmin is reported.
    missingId: {
      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnIngresar;
      MaterialButton btnIngresar = ViewBindings.findChildViewById(rootView, id);
      if (btnIngresar == null) {
        break missingId;
      }

      id = R.id.etClaveAdmin;
      TextInputEditText etClaveAdmin = ViewBindings.findChildViewById(rootView, id);
      if (etClaveAdmin == null) {
        break missingId;
      }

      id = R.id.etRutAdmin;
      TextInputEditText etRutAdmin = ViewBindings.findChildViewById(rootView, id);
      if (etRutAdmin == null) {
        break missingId;
      }

      id = R.id.tilClaveAdmin;
      TextInputLayout tilClaveAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tilClaveAdmin == null) {
        break missingId;
      }

      id = R.id.tilRutAdmin;
      TextInputLayout tilRutAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tilRutAdmin == null) {
        break missingId;
      }

      id = R.id.tvTituloAdmin;
      TextView tvTituloAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloAdmin == null) {
        break missingId;
      }

      return new DialogAdminLoginBinding((LinearLayout) rootView, btnCancelar, btnIngresar,
          etClaveAdmin, etRutAdmin, tilClaveAdmin, tilRutAdmin, tvTituloAdmin);
    }
    // The id still holds the value from the failed step, and getResourceName turns it into the
    // package:type/entry form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
