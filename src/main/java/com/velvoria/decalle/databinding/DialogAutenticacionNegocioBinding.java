/*
 * Binds the dialog_autenticacion_negocio layout: a LinearLayout root holding a verify
 * MaterialButton, a TextInputEditText for a code and two TextViews. inflate builds the tree and
 * passes it to bind; bind also works on a tree inflated elsewhere. All four children must be
 * present before the private constructor runs, so a returned instance has every field set. The
 * first absent id in lookup order is reported through an exception.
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
import com.velvoria.decalle.R;

public final class DialogAutenticacionNegocioBinding implements ViewBinding {
  /**
   * Root handed out by getRoot. bind casts it to LinearLayout, so another root type throws
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnVerificarCodigo;

  @NonNull
  public final TextInputEditText etCodigoAutenticacion;

  @NonNull
  public final TextView tvErrorAutenticacion;

  @NonNull
  public final TextView tvNombreNegocioAutenticacion;

  private DialogAutenticacionNegocioBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnVerificarCodigo,
      @NonNull TextInputEditText etCodigoAutenticacion,
      @NonNull TextView tvErrorAutenticacion,
      @NonNull TextView tvNombreNegocioAutenticacion) {
    this.rootView = rootView;
    this.btnVerificarCodigo = btnVerificarCodigo;
    this.etCodigoAutenticacion = etCodigoAutenticacion;
    this.tvErrorAutenticacion = tvErrorAutenticacion;
    this.tvNombreNegocioAutenticacion = tvNombreNegocioAutenticacion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAutenticacionNegocioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false, so parent only contributes layout parameters. The tree joins
   * parent through addView when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static DialogAutenticacionNegocioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_autenticacion_negocio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAutenticacionNegocioBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Resolution runs button, edit text, then the two text views. If tvErrorAutenticacion is
    // missing, tvNombreNegocioAutenticacion is never looked up and the error names
    // tvErrorAutenticacion.
    missingId: {
      id = R.id.btnVerificarCodigo;
      MaterialButton btnVerificarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnVerificarCodigo == null) {
        break missingId;
      }

      id = R.id.etCodigoAutenticacion;
      TextInputEditText etCodigoAutenticacion = ViewBindings.findChildViewById(rootView, id);
      if (etCodigoAutenticacion == null) {
        break missingId;
      }

      id = R.id.tvErrorAutenticacion;
      TextView tvErrorAutenticacion = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorAutenticacion == null) {
        break missingId;
      }

      id = R.id.tvNombreNegocioAutenticacion;
      TextView tvNombreNegocioAutenticacion = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreNegocioAutenticacion == null) {
        break missingId;
      }

      return new DialogAutenticacionNegocioBinding((LinearLayout) rootView, btnVerificarCodigo,
          etCodigoAutenticacion, tvErrorAutenticacion, tvNombreNegocioAutenticacion);
    }
    // getResourceName maps the failed id to its package:type/entry name, which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
