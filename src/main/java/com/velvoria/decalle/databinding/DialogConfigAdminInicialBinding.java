/*
 * Binds the views of the dialog_config_admin_inicial layout to typed final fields, so callers
 * reach the two buttons, the three text fields with their three input layouts, and the title
 * without searching for them. An instance comes from inflate, which builds the view tree and
 * passes its root to bind, or from bind alone on a tree that already exists. bind finds every
 * field before the private constructor runs. A built instance therefore holds no null view, and a
 * layout lacking any of the nine views makes bind throw instead.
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

public final class DialogConfigAdminInicialBinding implements ViewBinding {
  /**
   * The layout's root keeps its concrete LinearLayout type, so getRoot returns it without a cast.
   * bind casts the view it receives to this type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnGuardar;

  @NonNull
  public final TextInputEditText etClaveAdmin;

  @NonNull
  public final TextInputEditText etConfirmarClave;

  @NonNull
  public final TextInputEditText etRutAdmin;

  @NonNull
  public final TextInputLayout tilClaveAdmin;

  @NonNull
  public final TextInputLayout tilConfirmarClave;

  @NonNull
  public final TextInputLayout tilRutAdmin;

  @NonNull
  public final TextView tvTituloAdmin;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private DialogConfigAdminInicialBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCancelar, @NonNull MaterialButton btnGuardar,
      @NonNull TextInputEditText etClaveAdmin, @NonNull TextInputEditText etConfirmarClave,
      @NonNull TextInputEditText etRutAdmin, @NonNull TextInputLayout tilClaveAdmin,
      @NonNull TextInputLayout tilConfirmarClave, @NonNull TextInputLayout tilRutAdmin,
      @NonNull TextView tvTituloAdmin) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnGuardar = btnGuardar;
    this.etClaveAdmin = etClaveAdmin;
    this.etConfirmarClave = etConfirmarClave;
    this.etRutAdmin = etRutAdmin;
    this.tilClaveAdmin = tilClaveAdmin;
    this.tilConfirmarClave = tilConfirmarClave;
    this.tilRutAdmin = tilRutAdmin;
    this.tvTituloAdmin = tvTituloAdmin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and attaches nothing, so the caller must place getRoot() into a
   * hierarchy itself.
   */
  @NonNull
  public static DialogConfigAdminInicialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogConfigAdminInicialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when a parent is given. The parent then only supplies layout parameters
    // for the root, and the addView below does the attaching. With true, inflate would return the
    // parent rather than the layout's own root, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.dialog_config_admin_inicial, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on parent directly
    // and a null parent throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogConfigAdminInicialBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before it searches, so when a lookup returns null, id still holds the
    // failing id for the code after the block. The checks run in the order written, so only the
    // first absent view is reported even if several are missing.
    missingId: {
      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.etClaveAdmin;
      TextInputEditText etClaveAdmin = ViewBindings.findChildViewById(rootView, id);
      if (etClaveAdmin == null) {
        break missingId;
      }

      id = R.id.etConfirmarClave;
      TextInputEditText etConfirmarClave = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmarClave == null) {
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

      id = R.id.tilConfirmarClave;
      TextInputLayout tilConfirmarClave = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirmarClave == null) {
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

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new DialogConfigAdminInicialBinding((LinearLayout) rootView, btnCancelar, btnGuardar,
          etClaveAdmin, etConfirmarClave, etRutAdmin, tilClaveAdmin, tilConfirmarClave, tilRutAdmin,
          tvTituloAdmin);
    }
    // getResourceName gives "package:type/entry". A missing save button reads "Missing required
    // view with ID: com.velvoria.decalle:id/btnGuardar".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so bind keeps its @NonNull promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
