/*
 * Ties the panel_stock_dashboard layout, rooted at a ScrollView, to eight typed fields: a refresh
 * button, two RecyclerViews and five TextViews. Views come from the inflate overloads or from an
 * existing tree passed to bind. bind resolves all eight ids before the constructor runs, so a
 * caller that receives a binding can use every field without null checks. The ScrollView root is
 * what getRoot returns, and what a caller must add to a container itself when attachToParent is
 * false.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class PanelStockDashboardBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnActualizarStock;

  /**
   * rvStockAsociados and rvStockProductos are separate lists found by different ids. Each shows
   * items only after the caller gives it its own adapter and layout manager.
   */
  @NonNull
  public final RecyclerView rvStockAsociados;

  @NonNull
  public final RecyclerView rvStockProductos;

  @NonNull
  public final TextView tvCountSinStock;

  @NonNull
  public final TextView tvCountStockBajo;

  @NonNull
  public final TextView tvCountStockNormal;

  @NonNull
  public final TextView tvTituloStock;

  @NonNull
  public final TextView tvUltimaActualizacion;

  private PanelStockDashboardBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnActualizarStock, @NonNull RecyclerView rvStockAsociados,
      @NonNull RecyclerView rvStockProductos, @NonNull TextView tvCountSinStock,
      @NonNull TextView tvCountStockBajo, @NonNull TextView tvCountStockNormal,
      @NonNull TextView tvTituloStock, @NonNull TextView tvUltimaActualizacion) {
    this.rootView = rootView;
    this.btnActualizarStock = btnActualizarStock;
    this.rvStockAsociados = rvStockAsociados;
    this.rvStockProductos = rvStockProductos;
    this.tvCountSinStock = tvCountSinStock;
    this.tvCountStockBajo = tvCountStockBajo;
    this.tvCountStockNormal = tvCountStockNormal;
    this.tvTituloStock = tvTituloStock;
    this.tvUltimaActualizacion = tvUltimaActualizacion;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PanelStockDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given here, so the ScrollView is inflated without parent layout parameters and
    // left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelStockDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; the manual addView below keeps the returned root equal to the
    // ScrollView, since inflate with attach true would return the parent instead.
    View root = inflater.inflate(R.layout.panel_stock_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelStockDashboardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // Checks run button first, then the two lists, then the five text views. For example, if both
    // lists are absent, the exception names rvStockAsociados and rvStockProductos is never looked
    // up.
    missingId: {
      id = R.id.btnActualizarStock;
      MaterialButton btnActualizarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarStock == null) {
        break missingId;
      }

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

      id = R.id.tvTituloStock;
      TextView tvTituloStock = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloStock == null) {
        break missingId;
      }

      id = R.id.tvUltimaActualizacion;
      TextView tvUltimaActualizacion = ViewBindings.findChildViewById(rootView, id);
      if (tvUltimaActualizacion == null) {
        break missingId;
      }

      // A ScrollView root is required; any other root type throws ClassCastException here.
      return new PanelStockDashboardBinding((ScrollView) rootView, btnActualizarStock,
          rvStockAsociados, rvStockProductos, tvCountSinStock, tvCountStockBajo, tvCountStockNormal,
          tvTituloStock, tvUltimaActualizacion);
    }
    // Reached only when a lookup failed; at this point id holds the id that was checked last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
