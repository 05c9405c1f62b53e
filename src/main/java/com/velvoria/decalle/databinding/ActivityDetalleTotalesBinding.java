/*
 * Binds the totals-detail layout to typed fields: two buttons, a RecyclerView and two text views
 * inside a LinearLayout root. inflate builds the tree and passes it to bind, which looks up every
 * child by id and throws on the first one missing. The root is exposed twice, through getRoot and
 * through the rootLayout field, and both refer to the same view.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class ActivityDetalleTotalesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnGenerarPdf;

  @NonNull
  public final Button btnImprimir;

  /**
   * The same object as rootView. It is not looked up by id, so no missing-view check covers it.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final RecyclerView rvComandasDetalle;

  @NonNull
  public final TextView tvTituloResumen;

  @NonNull
  public final TextView tvTotalesPorMetodo;

  private ActivityDetalleTotalesBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnGenerarPdf, @NonNull Button btnImprimir,
      @NonNull LinearLayout rootLayout, @NonNull RecyclerView rvComandasDetalle,
      @NonNull TextView tvTituloResumen, @NonNull TextView tvTotalesPorMetodo) {
    this.rootView = rootView;
    this.btnGenerarPdf = btnGenerarPdf;
    this.btnImprimir = btnImprimir;
    this.rootLayout = rootLayout;
    this.rvComandasDetalle = rvComandasDetalle;
    this.tvTituloResumen = tvTituloResumen;
    this.tvTotalesPorMetodo = tvTotalesPorMetodo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetalleTotalesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetalleTotalesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attachment happens below on request and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_detalle_totales, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetalleTotalesBinding bind(@NonNull View rootView) {
    // Any missing view breaks out so its resource name can be reported.
    int id;
    missingId: {
      id = R.id.btnGenerarPdf;
      Button btnGenerarPdf = ViewBindings.findChildViewById(rootView, id);
      if (btnGenerarPdf == null) {
        break missingId;
      }

      id = R.id.btnImprimir;
      Button btnImprimir = ViewBindings.findChildViewById(rootView, id);
      if (btnImprimir == null) {
        break missingId;
      }

      // Assigned from the root rather than looked up, because findChildViewById never returns the
      // root view itself. The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout rootLayout = (LinearLayout) rootView;

      // Lookups run in a fixed order, so if both rvComandasDetalle and tvTituloResumen were
      // absent, only rvComandasDetalle would be reported.
      id = R.id.rvComandasDetalle;
      RecyclerView rvComandasDetalle = ViewBindings.findChildViewById(rootView, id);
      if (rvComandasDetalle == null) {
        break missingId;
      }

      id = R.id.tvTituloResumen;
      TextView tvTituloResumen = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloResumen == null) {
        break missingId;
      }

      id = R.id.tvTotalesPorMetodo;
      TextView tvTotalesPorMetodo = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalesPorMetodo == null) {
        break missingId;
      }

      return new ActivityDetalleTotalesBinding((LinearLayout) rootView, btnGenerarPdf, btnImprimir,
          rootLayout, rvComandasDetalle, tvTituloResumen, tvTotalesPorMetodo);
    }
    // Reached only through a break, with id still holding the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
