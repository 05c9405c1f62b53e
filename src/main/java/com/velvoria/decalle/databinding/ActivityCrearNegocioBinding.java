/*
 * Binds the business-creation form layout to typed, non-null fields, so an activity can read its
 * inputs and buttons without repeated lookups. A caller either inflates the layout through an
 * inflate overload, which ends in bind, or passes an existing view tree to bind directly. bind
 * looks up each child by id and builds the object only when all eight views are found. Otherwise
 * it throws, so no binding ever exists with a missing view.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velvoria.decalle.R;

public final class ActivityCrearNegocioBinding implements ViewBinding {
  /**
   * Root of the inflated tree. bind casts the view it receives to ConstraintLayout, so the
   * layout's top element must be of that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCrearNegocio;

  @NonNull
  public final MaterialButton btnVolver;

  @NonNull
  public final TextInputEditText etCategoria;

  @NonNull
  public final TextInputEditText etDireccion;

  @NonNull
  public final TextInputEditText etEmailAdmin;

  @NonNull
  public final TextInputEditText etNombreNegocio;

  @NonNull
  public final TextInputEditText etTelefono;

  /**
   * Found by id among the root's descendants, so it is a separate view from rootView.
   */
  @NonNull
  public final LinearLayout layoutFormulario;

  /**
   * Private, so instances come only from bind, after every argument has passed its null check.
   */
  private ActivityCrearNegocioBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCrearNegocio, @NonNull MaterialButton btnVolver,
      @NonNull TextInputEditText etCategoria, @NonNull TextInputEditText etDireccion,
      @NonNull TextInputEditText etEmailAdmin, @NonNull TextInputEditText etNombreNegocio,
      @NonNull TextInputEditText etTelefono, @NonNull LinearLayout layoutFormulario) {
    this.rootView = rootView;
    this.btnCrearNegocio = btnCrearNegocio;
    this.btnVolver = btnVolver;
    this.etCategoria = etCategoria;
    this.etDireccion = etDireccion;
    this.etEmailAdmin = etEmailAdmin;
    this.etNombreNegocio = etNombreNegocio;
    this.etTelefono = etTelefono;
    this.layoutFormulario = layoutFormulario;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCrearNegocioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCrearNegocioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always giving false lets the inflater build the root's layout params
    // from the parent without attaching it. Attaching is done one step later, and only on request.
    View root = inflater.inflate(R.layout.activity_crear_negocio, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCrearNegocioBinding bind(@NonNull View rootView) {
    // Any missing view breaks out so its resource name can be reported.
    int id;
    // id is overwritten before each lookup, so at a break it holds the id of the first view not
    // found in this order. For example, if both buttons are found but etCategoria is absent, the
    // message names the etCategoria resource.
    missingId: {
      id = R.id.btnCrearNegocio;
      // findChildViewById searches the root's children and their descendants, never the root
      // itself, and returns the first match in child order.
      MaterialButton btnCrearNegocio = ViewBindings.findChildViewById(rootView, id);
      if (btnCrearNegocio == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      MaterialButton btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      id = R.id.etCategoria;
      TextInputEditText etCategoria = ViewBindings.findChildViewById(rootView, id);
      if (etCategoria == null) {
        break missingId;
      }

      id = R.id.etDireccion;
      TextInputEditText etDireccion = ViewBindings.findChildViewById(rootView, id);
      if (etDireccion == null) {
        break missingId;
      }

      id = R.id.etEmailAdmin;
      TextInputEditText etEmailAdmin = ViewBindings.findChildViewById(rootView, id);
      if (etEmailAdmin == null) {
        break missingId;
      }

      id = R.id.etNombreNegocio;
      TextInputEditText etNombreNegocio = ViewBindings.findChildViewById(rootView, id);
      if (etNombreNegocio == null) {
        break missingId;
      }

      id = R.id.etTelefono;
      TextInputEditText etTelefono = ViewBindings.findChildViewById(rootView, id);
      if (etTelefono == null) {
        break missingId;
      }

      id = R.id.layoutFormulario;
      LinearLayout layoutFormulario = ViewBindings.findChildViewById(rootView, id);
      if (layoutFormulario == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, even when every
      // child was found.
      return new ActivityCrearNegocioBinding((ConstraintLayout) rootView, btnCrearNegocio,
          btnVolver, etCategoria, etDireccion, etEmailAdmin, etNombreNegocio, etTelefono,
          layoutFormulario);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name as getResourceName formats it, with package, type
    // and entry, rather than a raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
