/*
 * Holds typed references to the views of the activity_main layout, so callers do not need repeated
 * findViewById calls. The only way to get an instance is bind. bind either receives an existing
 * root or is reached through one of the inflate overloads, and the private constructor just stores
 * what bind found. Every field is final and set once, so a binding reflects the view tree as it
 * stood when bind ran. A missing child view makes bind throw a NullPointerException naming its
 * resource. The root must be a ConstraintLayout because bind casts it.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as main, because bind passes the cast root for
   * both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bannerModoAdmin;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final ImageButton btnBuscarActualizacion;

  @NonNull
  public final MaterialButton btnOpcionActualizar;

  @NonNull
  public final MaterialButton btnOpcionForzar;

  @NonNull
  public final MaterialButton btnOpcionImpresora;

  @NonNull
  public final MaterialButton btnOpcionInfo;

  @NonNull
  public final FrameLayout contenedorFragmento;

  @NonNull
  public final LinearLayout layoutOpcionesFlotantes;

  /**
   * Refers to the root view itself, not a child. bind takes it by casting rootView instead of
   * searching by id.
   */
  @NonNull
  public final ConstraintLayout main;

  @NonNull
  public final View overlayFlotante;

  @NonNull
  public final TextView tvModoAdmin;

  /**
   * Private so that bind, after finding every child, is the only way to build an instance. Each
   * argument is stored as is.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bannerModoAdmin, @NonNull BottomNavigationView bottomNavigation,
      @NonNull ImageButton btnBuscarActualizacion, @NonNull MaterialButton btnOpcionActualizar,
      @NonNull MaterialButton btnOpcionForzar, @NonNull MaterialButton btnOpcionImpresora,
      @NonNull MaterialButton btnOpcionInfo, @NonNull FrameLayout contenedorFragmento,
      @NonNull LinearLayout layoutOpcionesFlotantes, @NonNull ConstraintLayout main,
      @NonNull View overlayFlotante, @NonNull TextView tvModoAdmin) {
    this.rootView = rootView;
    this.bannerModoAdmin = bannerModoAdmin;
    this.bottomNavigation = bottomNavigation;
    this.btnBuscarActualizacion = btnBuscarActualizacion;
    this.btnOpcionActualizar = btnOpcionActualizar;
    this.btnOpcionForzar = btnOpcionForzar;
    this.btnOpcionImpresora = btnOpcionImpresora;
    this.btnOpcionInfo = btnOpcionInfo;
    this.contenedorFragmento = contenedorFragmento;
    this.layoutOpcionesFlotantes = layoutOpcionesFlotantes;
    this.main = main;
    this.overlayFlotante = overlayFlotante;
    this.tvModoAdmin = tvModoAdmin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is returned detached and gets no layout params derived
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand keeps root pointing at the layout's own root. With
    // attachToRoot true, the inflater would return the parent instead, and bind would search the
    // wrong tree. The parent is still used to build layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out so its id can be reported below.
    int id;
    // Checks run in field order, so the reported id is the first missing one in that order. If
    // btnOpcionForzar and tvModoAdmin are both absent, the message names btnOpcionForzar.
    missingId: {
      id = R.id.bannerModoAdmin;
      // The lookup searches under rootView. A view with this id but of another class fails with
      // ClassCastException at the assignment, not at the null check.
      LinearLayout bannerModoAdmin = ViewBindings.findChildViewById(rootView, id);
      if (bannerModoAdmin == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.btnBuscarActualizacion;
      ImageButton btnBuscarActualizacion = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscarActualizacion == null) {
        break missingId;
      }

      id = R.id.btnOpcionActualizar;
      MaterialButton btnOpcionActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcionActualizar == null) {
        break missingId;
      }

      id = R.id.btnOpcionForzar;
      MaterialButton btnOpcionForzar = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcionForzar == null) {
        break missingId;
      }

      id = R.id.btnOpcionImpresora;
      MaterialButton btnOpcionImpresora = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcionImpresora == null) {
        break missingId;
      }

      id = R.id.btnOpcionInfo;
      MaterialButton btnOpcionInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcionInfo == null) {
        break missingId;
      }

      id = R.id.contenedorFragmento;
      FrameLayout contenedorFragmento = ViewBindings.findChildViewById(rootView, id);
      if (contenedorFragmento == null) {
        break missingId;
      }

      id = R.id.layoutOpcionesFlotantes;
      LinearLayout layoutOpcionesFlotantes = ViewBindings.findChildViewById(rootView, id);
      if (layoutOpcionesFlotantes == null) {
        break missingId;
      }

      // This cast never yields null, but it throws ClassCastException if the layout root is not a
      // ConstraintLayout.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.overlayFlotante;
      View overlayFlotante = ViewBindings.findChildViewById(rootView, id);
      if (overlayFlotante == null) {
        break missingId;
      }

      id = R.id.tvModoAdmin;
      TextView tvModoAdmin = ViewBindings.findChildViewById(rootView, id);
      if (tvModoAdmin == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, bannerModoAdmin,
          bottomNavigation, btnBuscarActualizacion, btnOpcionActualizar, btnOpcionForzar,
          btnOpcionImpresora, btnOpcionInfo, contenedorFragmento, layoutOpcionesFlotantes, main,
          overlayFlotante, tvModoAdmin);
    }
    // Reached only through a break, so id holds the lookup that failed. getResourceName turns it
    // into the full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
