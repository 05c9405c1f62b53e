/*
 * Collects typed references to the thirty views of the activity_membresia layout that this class
 * exposes as public fields: buttons, a discount code field, four step containers, progress views,
 * three RecyclerViews and summary TextViews. Both inflate overloads produce the view tree and pass
 * its root to bind. bind looks up each child by id in a fixed order, then hands everything to the
 * private constructor. Every field is final, so the binding always refers to the views that
 * existed when bind ran. A child that cannot be found makes bind throw a NullPointerException
 * carrying the resource name of the first such id. A root that is not a ConstraintLayout fails on
 * the final cast.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velvoria.decalle.R;

public final class ActivityMembresiaBinding implements ViewBinding {
  /**
   * The only handle on the root. Unlike the children, it has no separate public field, so callers
   * reach it through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnCancelar;

  @NonNull
  public final MaterialButton btnConfirmar;

  @NonNull
  public final MaterialButton btnValidarCodigo;

  /**
   * Typed as TextInputEditText, so the view with this id must be that class or a subclass, or bind
   * throws ClassCastException.
   */
  @NonNull
  public final TextInputEditText etCodigoDescuento;

  /**
   * layoutPaso1 to layoutPaso3 are FrameLayouts, while layoutPaso4 is a LinearLayout. If a
   * container's class changes in the layout, the matching field type here must change too, or bind
   * fails with ClassCastException.
   */
  @NonNull
  public final FrameLayout layoutPaso1;

  @NonNull
  public final FrameLayout layoutPaso2;

  @NonNull
  public final FrameLayout layoutPaso3;

  @NonNull
  public final LinearLayout layoutPaso4;

  @NonNull
  public final LinearLayout progressContainer;

  /**
   * Three progressLine views sit beside four progressStep and four progressText views. Lines and
   * steps are typed as plain View, so any view class with these ids is accepted.
   */
  @NonNull
  public final View progressLine1;

  @NonNull
  public final View progressLine2;

  @NonNull
  public final View progressLine3;

  @NonNull
  public final View progressStep1;

  @NonNull
  public final View progressStep2;

  @NonNull
  public final View progressStep3;

  @NonNull
  public final View progressStep4;

  @NonNull
  public final TextView progressText1;

  @NonNull
  public final TextView progressText2;

  @NonNull
  public final TextView progressText3;

  @NonNull
  public final TextView progressText4;

  /**
   * Bound as RecyclerView only. No adapter or layout manager is set here, so the caller must
   * attach both before any items show.
   */
  @NonNull
  public final RecyclerView rvMetodosPago;

  @NonNull
  public final RecyclerView rvPlanesMembresia;

  @NonNull
  public final RecyclerView rvTiposMembresia;

  @NonNull
  public final TextView tvDescuentoAplicado;

  @NonNull
  public final TextView tvPasoActual;

  @NonNull
  public final TextView tvResumenMembresia;

  @NonNull
  public final TextView tvResumenMetodo;

  @NonNull
  public final TextView tvResumenPlan;

  @NonNull
  public final TextView tvResumenTotal;

  @NonNull
  public final TextView tvTituloPaso;

  /**
   * Argument order must match the call at the end of bind. Many neighbours share a type, so
   * swapping a pair such as progressText1 and progressText2 would still compile and would bind the
   * wrong views.
   */
  private ActivityMembresiaBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnCancelar, @NonNull MaterialButton btnConfirmar,
      @NonNull MaterialButton btnValidarCodigo, @NonNull TextInputEditText etCodigoDescuento,
      @NonNull FrameLayout layoutPaso1, @NonNull FrameLayout layoutPaso2,
      @NonNull FrameLayout layoutPaso3, @NonNull LinearLayout layoutPaso4,
      @NonNull LinearLayout progressContainer, @NonNull View progressLine1,
      @NonNull View progressLine2, @NonNull View progressLine3, @NonNull View progressStep1,
      @NonNull View progressStep2, @NonNull View progressStep3, @NonNull View progressStep4,
      @NonNull TextView progressText1, @NonNull TextView progressText2,
      @NonNull TextView progressText3, @NonNull TextView progressText4,
      @NonNull RecyclerView rvMetodosPago, @NonNull RecyclerView rvPlanesMembresia,
      @NonNull RecyclerView rvTiposMembresia, @NonNull TextView tvDescuentoAplicado,
      @NonNull TextView tvPasoActual, @NonNull TextView tvResumenMembresia,
      @NonNull TextView tvResumenMetodo, @NonNull TextView tvResumenPlan,
      @NonNull TextView tvResumenTotal, @NonNull TextView tvTituloPaso) {
    this.rootView = rootView;
    this.btnCancelar = btnCancelar;
    this.btnConfirmar = btnConfirmar;
    this.btnValidarCodigo = btnValidarCodigo;
    this.etCodigoDescuento = etCodigoDescuento;
    this.layoutPaso1 = layoutPaso1;
    this.layoutPaso2 = layoutPaso2;
    this.layoutPaso3 = layoutPaso3;
    this.layoutPaso4 = layoutPaso4;
    this.progressContainer = progressContainer;
    this.progressLine1 = progressLine1;
    this.progressLine2 = progressLine2;
    this.progressLine3 = progressLine3;
    this.progressStep1 = progressStep1;
    this.progressStep2 = progressStep2;
    this.progressStep3 = progressStep3;
    this.progressStep4 = progressStep4;
    this.progressText1 = progressText1;
    this.progressText2 = progressText2;
    this.progressText3 = progressText3;
    this.progressText4 = progressText4;
    this.rvMetodosPago = rvMetodosPago;
    this.rvPlanesMembresia = rvPlanesMembresia;
    this.rvTiposMembresia = rvTiposMembresia;
    this.tvDescuentoAplicado = tvDescuentoAplicado;
    this.tvPasoActual = tvPasoActual;
    this.tvResumenMembresia = tvResumenMembresia;
    this.tvResumenMetodo = tvResumenMetodo;
    this.tvResumenPlan = tvResumenPlan;
    this.tvResumenTotal = tvResumenTotal;
    this.tvTituloPaso = tvTituloPaso;
  }

  /**
   * Overrides ViewBinding.getRoot with a narrower return type, so callers get a ConstraintLayout
   * without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMembresiaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMembresiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then adding by hand keeps root as the layout's own root. With true,
    // the inflater would return the parent, and bind would look for ids in the wrong tree.
    View root = inflater.inflate(R.layout.activity_membresia, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMembresiaBinding bind(@NonNull View rootView) {
    // The first missing view breaks out so its id can be reported below.
    int id;
    // With thirty lookups, the reported id is the first absent one in this order. A layout missing
    // both layoutPaso3 and tvTituloPaso reports layoutPaso3. No binding is returned until every
    // lookup has succeeded.
    missingId: {
      id = R.id.btnCancelar;
      MaterialButton btnCancelar = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelar == null) {
        break missingId;
      }

      id = R.id.btnConfirmar;
      MaterialButton btnConfirmar = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmar == null) {
        break missingId;
      }

      id = R.id.btnValidarCodigo;
      MaterialButton btnValidarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnValidarCodigo == null) {
        break missingId;
      }

      id = R.id.etCodigoDescuento;
      // As with every lookup here, a view of another class under this id throws ClassCastException
      // at the assignment rather than breaking to the missing-id path.
      TextInputEditText etCodigoDescuento = ViewBindings.findChildViewById(rootView, id);
      if (etCodigoDescuento == null) {
        break missingId;
      }

      id = R.id.layoutPaso1;
      FrameLayout layoutPaso1 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaso1 == null) {
        break missingId;
      }

      id = R.id.layoutPaso2;
      FrameLayout layoutPaso2 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaso2 == null) {
        break missingId;
      }

      id = R.id.layoutPaso3;
      FrameLayout layoutPaso3 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaso3 == null) {
        break missingId;
      }

      id = R.id.layoutPaso4;
      LinearLayout layoutPaso4 = ViewBindings.findChildViewById(rootView, id);
      if (layoutPaso4 == null) {
        break missingId;
      }

      id = R.id.progressContainer;
      LinearLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progressLine1;
      View progressLine1 = ViewBindings.findChildViewById(rootView, id);
      if (progressLine1 == null) {
        break missingId;
      }

      id = R.id.progressLine2;
      View progressLine2 = ViewBindings.findChildViewById(rootView, id);
      if (progressLine2 == null) {
        break missingId;
      }

      id = R.id.progressLine3;
      View progressLine3 = ViewBindings.findChildViewById(rootView, id);
      if (progressLine3 == null) {
        break missingId;
      }

      id = R.id.progressStep1;
      View progressStep1 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep1 == null) {
        break missingId;
      }

      id = R.id.progressStep2;
      View progressStep2 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep2 == null) {
        break missingId;
      }

      id = R.id.progressStep3;
      View progressStep3 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep3 == null) {
        break missingId;
      }

      id = R.id.progressStep4;
      View progressStep4 = ViewBindings.findChildViewById(rootView, id);
      if (progressStep4 == null) {
        break missingId;
      }

      id = R.id.progressText1;
      TextView progressText1 = ViewBindings.findChildViewById(rootView, id);
      if (progressText1 == null) {
        break missingId;
      }

      id = R.id.progressText2;
      TextView progressText2 = ViewBindings.findChildViewById(rootView, id);
      if (progressText2 == null) {
        break missingId;
      }

      id = R.id.progressText3;
      TextView progressText3 = ViewBindings.findChildViewById(rootView, id);
      if (progressText3 == null) {
        break missingId;
      }

      id = R.id.progressText4;
      TextView progressText4 = ViewBindings.findChildViewById(rootView, id);
      if (progressText4 == null) {
        break missingId;
      }

      id = R.id.rvMetodosPago;
      RecyclerView rvMetodosPago = ViewBindings.findChildViewById(rootView, id);
      if (rvMetodosPago == null) {
        break missingId;
      }

      id = R.id.rvPlanesMembresia;
      RecyclerView rvPlanesMembresia = ViewBindings.findChildViewById(rootView, id);
      if (rvPlanesMembresia == null) {
        break missingId;
      }

      id = R.id.rvTiposMembresia;
      RecyclerView rvTiposMembresia = ViewBindings.findChildViewById(rootView, id);
      if (rvTiposMembresia == null) {
        break missingId;
      }

      id = R.id.tvDescuentoAplicado;
      TextView tvDescuentoAplicado = ViewBindings.findChildViewById(rootView, id);
      if (tvDescuentoAplicado == null) {
        break missingId;
      }

      id = R.id.tvPasoActual;
      TextView tvPasoActual = ViewBindings.findChildViewById(rootView, id);
      if (tvPasoActual == null) {
        break missingId;
      }

      id = R.id.tvResumenMembresia;
      TextView tvResumenMembresia = ViewBindings.findChildViewById(rootView, id);
      if (tvResumenMembresia == null) {
        break missingId;
      }

      id = R.id.tvResumenMetodo;
      TextView tvResumenMetodo = ViewBindings.findChildViewById(rootView, id);
      if (tvResumenMetodo == null) {
        break missingId;
      }

      id = R.id.tvResumenPlan;
      TextView tvResumenPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvResumenPlan == null) {
        break missingId;
      }

      id = R.id.tvResumenTotal;
      TextView tvResumenTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvResumenTotal == null) {
        break missingId;
      }

      id = R.id.tvTituloPaso;
      TextView tvTituloPaso = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloPaso == null) {
        break missingId;
      }

      // Reached only when all thirty children were found. A root that is a ViewGroup but not a
      // ConstraintLayout passes every lookup and then fails with ClassCastException here.
      return new ActivityMembresiaBinding((ConstraintLayout) rootView, btnCancelar, btnConfirmar,
          btnValidarCodigo, etCodigoDescuento, layoutPaso1, layoutPaso2, layoutPaso3, layoutPaso4,
          progressContainer, progressLine1, progressLine2, progressLine3, progressStep1,
          progressStep2, progressStep3, progressStep4, progressText1, progressText2, progressText3,
          progressText4, rvMetodosPago, rvPlanesMembresia, rvTiposMembresia, tvDescuentoAplicado,
          tvPasoActual, tvResumenMembresia, tvResumenMetodo, tvResumenPlan, tvResumenTotal,
          tvTituloPaso);
    }
    // id still holds the constant whose lookup broke out. The message carries its full resource
    // name instead of the bare number, so the failing id can be read directly.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
