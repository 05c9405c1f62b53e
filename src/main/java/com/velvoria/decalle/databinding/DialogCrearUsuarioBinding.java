/*
 * Maps the views of the dialog_crear_usuario layout onto final typed fields: two buttons, three
 * text fields and their three input layouts, an inner LinearLayout and a Spinner. inflate builds
 * the tree from the layout and delegates to bind, and bind can also be called alone on a tree
 * inflated elsewhere. bind resolves all ten views in a fixed order before it calls the private
 * constructor. Any missing one ends construction with an exception that names it, so no instance
 * exists with a partial set of views.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;

public final class DialogCrearUsuarioBinding implements ViewBinding {
  /**
   * The root is a CardView, and bind casts whatever view it receives to this type. getRoot returns
   * it with that type, so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnCrear;

  @NonNull
  public final TextInputEditText etClave;

  @NonNull
  public final TextInputEditText etNombre;

  @NonNull
  public final TextInputEditText etRut;

  /**
   * A container inside the CardView root, which bind requires like every other field, so removing
   * its id from the layout makes bind fail.
   */
  @NonNull
  public final LinearLayout linearLayoutCrearUsuario;

  @NonNull
  public final Spinner spinnerRol;

  @NonNull
  public final TextInputLayout tilClave;

  @NonNull
  public final TextInputLayout tilNombre;

  @NonNull
  public final TextInputLayout tilRut;

  /**
   * Only bind calls this, and only after every argument was found non-null.
   */
  private DialogCrearUsuarioBinding(@NonNull CardView rootView, @NonNull MaterialButton btnCancelar,
      @NonNull MaterialButton btnCrear, @NonNull TextInputEditText etClave,
      @NonNull TextInputEditText etNombre, @NonNull TextInputEditText etRut,
      @NonNull LinearLayout linearLayoutCrearUsuario, @NonNull Spinner spinnerRol,
      @NonNull TextInputLayout tilClave, @NonNull TextInputLayout tilNombre,
      @NonNull TextInputLayout tilRut) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnCrear = btnCrear;
    this.etClave = etClave;
    this.etNombre = etNombre;
    this.etRut = etRut;
    this.linearLayoutCrearUsuario = linearLayoutCrearUsuario;
    this.spinnerRol = spinnerRol;
    this.tilClave = tilClave;
    this.tilNombre = tilNombre;
    this.tilRut = tilRut;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attaching, so the result stands
   * alone until the caller adds getRoot() somewhere.
   */
  @NonNull
  public static DialogCrearUsuarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCrearUsuarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root; a non-null parent only lends
    // its layout parameters. Attaching, if asked for, happens separately below.
    View root = inflater.inflate(R.layout.dialog_crear_usuario, parent, false);
    // parent must not be null when attachToParent is true, since addView is then invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCrearUsuarioBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // When a lookup returns null, the break leaves id pointing at that view, and the lines after
    // the block report it. Views further down the list are not checked, so fixing one missing id
    // can reveal the next.
    missingId: {
      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnCrear;
      MaterialButton btnCrear = ViewBindings.findChildViewById(rootView, id);
      if (btnCrear == null) {
        break missingId;
      }

      id = R.id.etClave;
      TextInputEditText etClave = ViewBindings.findChildViewById(rootView, id);
      if (etClave == null) {
        break missingId;
      }

      id = R.id.etNombre;
      TextInputEditText etNombre = ViewBindings.findChildViewById(rootView, id);
      if (etNombre == null) {
        break missingId;
      }

      id = R.id.etRut;
      TextInputEditText etRut = ViewBindings.findChildViewById(rootView, id);
      if (etRut == null) {
        break missingId;
      }

      id = R.id.linearLayoutCrearUsuario;
      LinearLayout linearLayoutCrearUsuario = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutCrearUsuario == null) {
        break missingId;
      }

      id = R.id.spinnerRol;
      Spinner spinnerRol = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRol == null) {
        break missingId;
      }

      id = R.id.tilClave;
      TextInputLayout tilClave = ViewBindings.findChildViewById(rootView, id);
      if (tilClave == null) {
        break missingId;
      }

      id = R.id.tilNombre;
      TextInputLayout tilNombre = ViewBindings.findChildViewById(rootView, id);
      if (tilNombre == null) {
        break missingId;
      }

      id = R.id.tilRut;
      TextInputLayout tilRut = ViewBindings.findChildViewById(rootView, id);
      if (tilRut == null) {
        break missingId;
      }

      // Runs only after all ten lookups returned views. A root that is not a CardView fails here
      // with ClassCastException, not with the missing-view message.
      return new DialogCrearUsuarioBinding((CardView) rootView, btnCancelar, btnCrear, etClave,
          etNombre, etRut, linearLayoutCrearUsuario, spinnerRol, tilClave, tilNombre, tilRut);
    }
    // Turns the numeric id into a readable name, for example
    // "com.velvoria.decalle:id/spinnerRol".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException rather than a null result, so code using bind never receives a null
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
