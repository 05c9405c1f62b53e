/*
 * Inflates or wraps the activity_configuracion_local layout and exposes eight descendant views,
 * plus the ScrollView root, through typed fields. The root is also published as main, so main and
 * getRoot return the same object. Lookups run in bind in a fixed order, and the first id not found
 * ends binding with an exception that names it.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velvoria.decalle.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityConfiguracionLocalBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCambiarPerfil;

  @NonNull
  public final MaterialButton btnCambiarPortada;

  @NonNull
  public final MaterialButton btnGuardar;

  @NonNull
  public final LinearLayout containerHorarios;

  @NonNull
  public final TextInputEditText etTelefono;

  @NonNull
  public final CircleImageView imgPerfil;

  @NonNull
  public final ImageView imgPortada;

  /**
   * Always the same object as rootView; bind fills it by casting the root instead of searching for
   * it.
   */
  @NonNull
  public final ScrollView main;

  @NonNull
  public final TextView tvNombreLocal;

  /**
   * Private, so an instance exists only after bind has found all eight searched views.
   */
  private ActivityConfiguracionLocalBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCambiarPerfil, @NonNull MaterialButton btnCambiarPortada,
      @NonNull MaterialButton btnGuardar, @NonNull LinearLayout containerHorarios,
      @NonNull TextInputEditText etTelefono, @NonNull CircleImageView imgPerfil,
      @NonNull ImageView imgPortada, @NonNull ScrollView main, @NonNull TextView tvNombreLocal) {
    this.rootView = rootView;
    this.btnCambiarPerfil = btnCambiarPerfil;
    this.btnCambiarPortada = btnCambiarPortada;
    this.btnGuardar = btnGuardar;
    this.containerHorarios = containerHorarios;
    this.etTelefono = etTelefono;
    this.imgPerfil = imgPerfil;
    this.imgPortada = imgPortada;
    this.main = main;
    this.tvNombreLocal = tvNombreLocal;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfiguracionLocalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfiguracionLocalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only contributes LayoutParams here. Attaching is left to the check below, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_configuracion_local, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfiguracionLocalBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      // Ids in this layout use underscore names while the fields use camel case, so each constant
      // is paired by hand with its field, as R.id.btn_cambiar_perfil is with btnCambiarPerfil.
      id = R.id.btn_cambiar_perfil;
      MaterialButton btnCambiarPerfil = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarPerfil == null) {
        break missingId;
      }

      id = R.id.btn_cambiar_portada;
      MaterialButton btnCambiarPortada = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarPortada == null) {
        break missingId;
      }

      id = R.id.btn_guardar;
      MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.container_horarios;
      LinearLayout containerHorarios = ViewBindings.findChildViewById(rootView, id);
      if (containerHorarios == null) {
        break missingId;
      }

      id = R.id.et_telefono;
      TextInputEditText etTelefono = ViewBindings.findChildViewById(rootView, id);
      if (etTelefono == null) {
        break missingId;
      }

      id = R.id.img_perfil;
      // The view at this id must be a CircleImageView; a plain ImageView would fail with
      // ClassCastException rather than take the null path.
      CircleImageView imgPerfil = ViewBindings.findChildViewById(rootView, id);
      if (imgPerfil == null) {
        break missingId;
      }

      id = R.id.img_portada;
      ImageView imgPortada = ViewBindings.findChildViewById(rootView, id);
      if (imgPortada == null) {
        break missingId;
      }

      // main is taken from the root by cast rather than searched for, since findChildViewById only
      // looks below the root. It therefore has no null check and can never be the id named in the
      // exception.
      ScrollView main = (ScrollView) rootView;

      id = R.id.tv_nombre_local;
      TextView tvNombreLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreLocal == null) {
        break missingId;
      }

      // rootView is cast twice, here and above, so both arguments are the same ScrollView. A root
      // of another class already throws ClassCastException at the earlier cast, before
      // tv_nombre_local is looked up.
      return new ActivityConfiguracionLocalBinding((ScrollView) rootView, btnCambiarPerfil,
          btnCambiarPortada, btnGuardar, containerHorarios, etTelefono, imgPerfil, imgPortada, main,
          tvNombreLocal);
    }
    // For example, a layout lacking tv_nombre_local passes the first seven lookups, leaving id at
    // R.id.tv_nombre_local. The message then ends in the package:id/tv_nombre_local form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
