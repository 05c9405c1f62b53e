package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

/**
 * ViewBinding class for the R.layout.fragment_comandas layout file.
 * This class provides a convenient way to access views within the layout.
 */
public final class FragmentComandasBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton btnCancelarCompartir;

  @NonNull
  public final Button btnCompartir;

  @NonNull
  public final MaterialButton btnCompartirSeleccionadas;

  /**
   * Null when the inflated layout variant has no view with this id; check before use.
   */
  @Nullable
  public final FrameLayout contenedorDetalle;

  @NonNull
  public final LinearLayout layoutCompartir;

  @NonNull
  public final FrameLayout layoutLoading;

  @NonNull
  public final LinearLayout layoutTotal;

  @NonNull
  public final LottieAnimationView lottieLoading;

  @NonNull
  public final RecyclerView rvComandas;

  @NonNull
  public final RecyclerView rvMesas;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshComandas;

  @NonNull
  public final TextView tvComandasSeleccionadas;

  /**
   * May be null for the same reason as contenedorDetalle.
   */
  @Nullable
  public final TextView tvTituloMesas;

  @NonNull
  public final TextView tvTotalComandas;

  @NonNull
  public final LinearLayout vistaVacia;

  private FragmentComandasBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton btnCancelarCompartir, @NonNull Button btnCompartir,
      @NonNull MaterialButton btnCompartirSeleccionadas, @Nullable FrameLayout contenedorDetalle,
      @NonNull LinearLayout layoutCompartir, @NonNull FrameLayout layoutLoading,
      @NonNull LinearLayout layoutTotal, @NonNull LottieAnimationView lottieLoading,
      @NonNull RecyclerView rvComandas, @NonNull RecyclerView rvMesas,
      @NonNull SwipeRefreshLayout swipeRefreshComandas, @NonNull TextView tvComandasSeleccionadas,
      @Nullable TextView tvTituloMesas, @NonNull TextView tvTotalComandas,
      @NonNull LinearLayout vistaVacia) {
    this.rootView = rootView;
    this.btnCancelarCompartir = btnCancelarCompartir;
    this.btnCompartir = btnCompartir;
    this.btnCompartirSeleccionadas = btnCompartirSeleccionadas;
    this.contenedorDetalle = contenedorDetalle;
    this.layoutCompartir = layoutCompartir;
    this.layoutLoading = layoutLoading;
    this.layoutTotal = layoutTotal;
    this.lottieLoading = lottieLoading;
    this.rvComandas = rvComandas;
    this.rvMesas = rvMesas;
    this.swipeRefreshComandas = swipeRefreshComandas;
    this.tvComandasSeleccionadas = tvComandasSeleccionadas;
    this.tvTituloMesas = tvTituloMesas;
    this.tvTotalComandas = tvTotalComandas;
    this.vistaVacia = vistaVacia;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Same object as the view passed to bind, typed as the layout's root FrameLayout.
    return rootView;
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentComandasBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from the inflater and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @param parent The parent view to which the new view will be added.
   * @param attachToParent Whether the inflated hierarchy should be attached to the parent.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentComandasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout params; attaching is done by addView below,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_comandas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind an existing view hierarchy to this binding. The view hierarchy should
   * contain all the necessary views.
   * @param rootView The root view of the existing view hierarchy.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentComandasBinding bind(@NonNull View rootView) {
    int id;
    // Required views are checked in field order. A null result breaks out with id set to that
    // view, so only the first missing one is reported and the views after it are not looked up.
    missingId: {
      id = R.id.btnCancelarCompartir;
      MaterialButton btnCancelarCompartir = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelarCompartir == null) {
        break missingId;
      }

      id = R.id.btnCompartir;
      Button btnCompartir = ViewBindings.findChildViewById(rootView, id);
      if (btnCompartir == null) {
        break missingId;
      }

      id = R.id.btnCompartirSeleccionadas;
      MaterialButton btnCompartirSeleccionadas = ViewBindings.findChildViewById(rootView, id);
      if (btnCompartirSeleccionadas == null) {
        break missingId;
      }

      // Optional view: absent in some layout variants
      FrameLayout contenedorDetalle = ViewBindings.findChildViewById(rootView, R.id.contenedorDetalle);

      // The optional lookup above passes its id directly and leaves id untouched, so it can never
      // be the one reported as missing.
      id = R.id.layoutCompartir;
      LinearLayout layoutCompartir = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompartir == null) {
        break missingId;
      }

      id = R.id.layoutLoading;
      FrameLayout layoutLoading = ViewBindings.findChildViewById(rootView, id);
      if (layoutLoading == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      LinearLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      id = R.id.lottieLoading;
      LottieAnimationView lottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoading == null) {
        break missingId;
      }

      id = R.id.rvComandas;
      RecyclerView rvComandas = ViewBindings.findChildViewById(rootView, id);
      if (rvComandas == null) {
        break missingId;
      }

      id = R.id.rvMesas;
      RecyclerView rvMesas = ViewBindings.findChildViewById(rootView, id);
      if (rvMesas == null) {
        break missingId;
      }

      id = R.id.swipeRefreshComandas;
      SwipeRefreshLayout swipeRefreshComandas = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshComandas == null) {
        break missingId;
      }

      id = R.id.tvComandasSeleccionadas;
      TextView tvComandasSeleccionadas = ViewBindings.findChildViewById(rootView, id);
      if (tvComandasSeleccionadas == null) {
        break missingId;
      }

      // Optional view: absent in some layout variants
      TextView tvTituloMesas = ViewBindings.findChildViewById(rootView, R.id.tvTituloMesas);

      id = R.id.tvTotalComandas;
      TextView tvTotalComandas = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalComandas == null) {
        break missingId;
      }

      id = R.id.vistaVacia;
      LinearLayout vistaVacia = ViewBindings.findChildViewById(rootView, id);
      if (vistaVacia == null) {
        break missingId;
      }

      // Reached only when every required view was found. The root cast throws ClassCastException
      // if the layout root is not a FrameLayout.
      return new FragmentComandasBinding((FrameLayout) rootView, btnCancelarCompartir,
          btnCompartir, btnCompartirSeleccionadas, contenedorDetalle, layoutCompartir,
          layoutLoading, layoutTotal, lottieLoading, rvComandas, rvMesas, swipeRefreshComandas,
          tvComandasSeleccionadas, tvTituloMesas, tvTotalComandas, vistaVacia);
    }
    // Resolves the id of the first missing required view to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
