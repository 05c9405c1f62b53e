/*
 * Gives typed access to the activity_stock_dashboard views, whose root is a LinearLayout. The
 * inflate overloads produce the view tree and hand its root to bind. bind looks up three buttons,
 * two RecyclerViews and four TextViews by id, then builds the binding through the private
 * constructor. The root is exposed twice, through getRoot and the main field, which hold the same
 * object. A missing view stops bind with a NullPointerException naming it, and a root of another
 * class fails on a cast.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class ActivityStockDashboardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnActualizarStock;

  @NonNull
  public final MaterialButton btnConfigLimite;

  @NonNull
  public final MaterialButton btnVolver;

  /**
   * Same object as getRoot(). bind assigns the cast root to it rather than looking up a child.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final RecyclerView rvStockAsociados;

  @NonNull
  public final RecyclerView rvStockProductos;

  /**
   * Each count TextView is only referenced here. bind sets no text, so the displayed values come
   * from whoever uses the binding.
   */
  @NonNull
  public final TextView tvCountSinStock;

  @NonNull
  public final TextView tvCountStockBajo;

  @NonNull
  public final TextView tvCountStockNormal;

  @NonNull
  public final TextView tvUltimaActualizacion;

  /**
   * Private so that only bind, after every lookup succeeds, can create an instance. Argument order
   * must match the call in bind.
   */
  private ActivityStockDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnActualizarStock, @NonNull MaterialButton btnConfigLimite,
      @NonNull MaterialButton btnVolver, @NonNull LinearLayout main,
      @NonNull RecyclerView rvStockAsociados, @NonNull RecyclerView rvStockProductos,
      @NonNull TextView tvCountSinStock, @NonNull TextView tvCountStockBajo,
      @NonNull TextView tvCountStockNormal, @NonNull TextView tvUltimaActualizacion) {
    this.rootView = rootView;
    this.btnActualizarStock = btnActualizarStock;
    this.btnConfigLimite = btnConfigLimite;
    this.btnVolver = btnVolver;
    this.main = main;
    this.rvStockAsociados = rvStockAsociados;
    this.rvStockProductos = rvStockProductos;
    this.tvCountSinStock = tvCountSinStock;
    this.tvCountStockBajo = tvCountStockBajo;
    this.tvCountStockNormal = tvCountStockNormal;
    this.tvUltimaActualizacion = tvUltimaActualizacion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStockDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and no attaching mean the view is returned detached, without parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStockDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding manually keeps root as the layout's own root, so bind
    // searches the inflated tree rather than the parent.
    View root = inflater.inflate(R.layout.activity_stock_dashboard, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStockDashboardBinding bind(@NonNull View rootView) {
    // The first missing view breaks out so its id can be reported below.
    int id;
    // Lookup order decides which id is reported. With btnVolver and tvCountSinStock both missing,
    // btnVolver is named.
    missingId: {
      id = R.id.btnActualizarStock;
      MaterialButton btnActualizarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarStock == null) {
        break missingId;
      }

      id = R.id.btnConfigLimite;
      MaterialButton btnConfigLimite = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigLimite == null) {
        break missingId;
      }

      id = R.id.btnVolver;
      MaterialButton btnVolver = ViewBindings.findChildViewById(rootView, id);
      if (btnVolver == null) {
        break missingId;
      }

      // This cast runs after the three button lookups. If the root is a ViewGroup of another
      // class, a missing button is reported before the ClassCastException from this line can
      // occur.
      LinearLayout main = (LinearLayout) rootView;

      id = R.id.rvStockAsociados;
      RecyclerView rvStockAsociados = ViewBindings.findChildViewById(rootView, id);
      if (rvStockAsociados == null) {
        break missingId;
      }

      id = R.id.rvStockProductos;
      RecyclerView rvStockProductos = ViewBindings.findChildViewById(rootView, id);
      if (rvStockProductos == null) {
        break missingId;
      }

      id = R.id.tvCountSinStock;
      TextView tvCountSinStock = ViewBindings.findChildViewById(rootView, id);
      if (tvCountSinStock == null) {
        break missingId;
      }

      id = R.id.tvCountStockBajo;
      TextView tvCountStockBajo = ViewBindings.findChildViewById(rootView, id);
      if (tvCountStockBajo == null) {
        break missingId;
      }

      id = R.id.tvCountStockNormal;
      TextView tvCountStockNormal = ViewBindings.findChildViewById(rootView, id);
      if (tvCountStockNormal == null) {
        break missingId;
      }

      id = R.id.tvUltimaActualizacion;
      TextView tvUltimaActualizacion = ViewBindings.findChildViewById(rootView, id);
      if (tvUltimaActualizacion == null) {
        break missingId;
      }

      // The second cast of the same root. It cannot fail once the earlier cast to main succeeded.
      return new ActivityStockDashboardBinding((LinearLayout) rootView, btnActualizarStock,
          btnConfigLimite, btnVolver, main, rvStockAsociados, rvStockProductos, tvCountSinStock,
          tvCountStockBajo, tvCountStockNormal, tvUltimaActualizacion);
    }
    // id holds the failing lookup's constant, and the thrown NullPointerException names it in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
