/*
 * Inflates or wraps the activity_cambiar_clave layout and resolves fifteen of its descendant views
 * into typed public fields, keeping the FrameLayout root separately for getRoot. Both inflate
 * overloads end in bind, which is the only place views are looked up. bind either returns a fully
 * populated instance or throws, naming the first id it could not find. The constructor is private
 * and is called only from bind after every null check has passed, so no field of an existing
 * instance is null.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;
import com.velvoria.decalle.WavePatternView;

public final class ActivityCambiarClaveBinding implements ViewBinding {
  /**
   * The layout's top-level view. It is the same object bind received, cast to FrameLayout, and it
   * is what getRoot returns.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnGuardar;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextInputEditText etClaveActual;

  @NonNull
  public final TextInputEditText etConfirmarClave;

  @NonNull
  public final TextInputEditText etNuevaClave;

  @NonNull
  public final TextInputEditText etUsuario;

  @NonNull
  public final ImageView imgLogo;

  /**
   * Found by id below the root rather than taken from the root, so this is a different object from
   * rootView.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final TextInputLayout tilClaveActual;

  @NonNull
  public final TextInputLayout tilConfirmarClave;

  @NonNull
  public final TextInputLayout tilNuevaClave;

  @NonNull
  public final TextInputLayout tilUsuario;

  @NonNull
  public final TextView tvCambiarTitulo;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final WavePatternView wavePatternBottom;

  /**
   * Private so that instances come only from bind, after each of the fifteen lookups has returned
   * a non-null view.
   */
  private ActivityCambiarClaveBinding(@NonNull FrameLayout rootView, @NonNull Button btnGuardar,
      @NonNull ConstraintLayout contentContainer, @NonNull TextInputEditText etClaveActual,
      @NonNull TextInputEditText etConfirmarClave, @NonNull TextInputEditText etNuevaClave,
      @NonNull TextInputEditText etUsuario, @NonNull ImageView imgLogo,
      @NonNull ConstraintLayout main, @NonNull TextInputLayout tilClaveActual,
      @NonNull TextInputLayout tilConfirmarClave, @NonNull TextInputLayout tilNuevaClave,
      @NonNull TextInputLayout tilUsuario, @NonNull TextView tvCambiarTitulo,
      @NonNull TextView tvFooter, @NonNull WavePatternView wavePatternBottom) {
    this.rootView = rootView;
    this.btnGuardar = btnGuardar;
    this.contentContainer = contentContainer;
    this.etClaveActual = etClaveActual;
    this.etConfirmarClave = etConfirmarClave;
    this.etNuevaClave = etNuevaClave;
    this.etUsuario = etUsuario;
    this.imgLogo = imgLogo;
    this.main = main;
    this.tilClaveActual = tilClaveActual;
    this.tilConfirmarClave = tilConfirmarClave;
    this.tilNuevaClave = tilNuevaClave;
    this.tilUsuario = tilUsuario;
    this.tvCambiarTitulo = tvCambiarTitulo;
    this.tvFooter = tvFooter;
    this.wavePatternBottom = wavePatternBottom;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and is left
   * detached.
   */
  @NonNull
  public static ActivityCambiarClaveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCambiarClaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the root. A given parent only supplies the
    // root's LayoutParams, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_cambiar_clave, parent, false);
    // With attachToParent true the parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a failed lookup throws while the root is already inside the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ActivityCambiarClaveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this labelled block and skips the return. id then still holds
    // the id that failed, so checking stops at the first missing view in this fixed order.
    missingId: {
      id = R.id.btnGuardar;
      // findChildViewById searches only below rootView, never rootView itself, and returns null
      // when the id is absent. The assignment to Button adds a cast, so a view of another class at
      // this id fails with ClassCastException instead of taking the null path.
      Button btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.etClaveActual;
      TextInputEditText etClaveActual = ViewBindings.findChildViewById(rootView, id);
      if (etClaveActual == null) {
        break missingId;
      }

      id = R.id.etConfirmarClave;
      TextInputEditText etConfirmarClave = ViewBindings.findChildViewById(rootView, id);
      if (etConfirmarClave == null) {
        break missingId;
      }

      id = R.id.etNuevaClave;
      TextInputEditText etNuevaClave = ViewBindings.findChildViewById(rootView, id);
      if (etNuevaClave == null) {
        break missingId;
      }

      id = R.id.etUsuario;
      TextInputEditText etUsuario = ViewBindings.findChildViewById(rootView, id);
      if (etUsuario == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tilClaveActual;
      TextInputLayout tilClaveActual = ViewBindings.findChildViewById(rootView, id);
      if (tilClaveActual == null) {
        break missingId;
      }

      id = R.id.tilConfirmarClave;
      TextInputLayout tilConfirmarClave = ViewBindings.findChildViewById(rootView, id);
      if (tilConfirmarClave == null) {
        break missingId;
      }

      id = R.id.tilNuevaClave;
      TextInputLayout tilNuevaClave = ViewBindings.findChildViewById(rootView, id);
      if (tilNuevaClave == null) {
        break missingId;
      }

      id = R.id.tilUsuario;
      TextInputLayout tilUsuario = ViewBindings.findChildViewById(rootView, id);
      if (tilUsuario == null) {
        break missingId;
      }

      id = R.id.tvCambiarTitulo;
      TextView tvCambiarTitulo = ViewBindings.findChildViewById(rootView, id);
      if (tvCambiarTitulo == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.wavePatternBottom;
      WavePatternView wavePatternBottom = ViewBindings.findChildViewById(rootView, id);
      if (wavePatternBottom == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout. Any other root class throws
      // ClassCastException here, even though every child was found.
      return new ActivityCambiarClaveBinding((FrameLayout) rootView, btnGuardar, contentContainer,
          etClaveActual, etConfirmarClave, etNuevaClave, etUsuario, imgLogo, main, tilClaveActual,
          tilConfirmarClave, tilNuevaClave, tilUsuario, tvCambiarTitulo, tvFooter,
          wavePatternBottom);
    }
    // For example, if etUsuario is the first absent id, the six checks before it pass and id is
    // left at R.id.etUsuario. The message then ends with its full resource name in the
    // package:id/etUsuario form.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping the @NonNull contract that bind declares.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
