/*
 * Wraps the inflated product-screen layout so each view can be reached through a typed field
 * instead of repeated ID lookups. Both inflate methods inflate the layout and pass its root to
 * bind. bind looks up each view under the root, checking the required ones one at a time, and
 * fails on the first one that is absent. The seven @Nullable fields skip that check, so they are
 * filled only when the inflated layout contains them. Once built, the binding only holds
 * references to the views: it keeps no other state and changes nothing in the views.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

/**
 * ViewBinding class for the R.layout.fragment_productos layout file.
 * This class provides a convenient way to access views within the layout.
 */
public final class FragmentProductosBinding implements ViewBinding {
  /**
   * The CoordinatorLayout at the top of the inflated hierarchy, returned by getRoot; bind casts
   * the root to this type, so it has to be one.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomSheetLayout;

  @NonNull
  public final ImageButton btnBar;

  @NonNull
  public final ImageButton btnCambiarVista;

  @NonNull
  public final MaterialCardView btnRevisarStock;

  /**
   * Null when the bound hierarchy has no btnStock view; any use must check for null first.
   */
  @Nullable
  public final ImageButton btnStock;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final MaterialCardView cardBuscador;

  /**
   * Null when no cardCategorias view was found, so code that shows or hides it must check first.
   */
  @Nullable
  public final MaterialCardView cardCategorias;

  @NonNull
  public final FrameLayout cargandoOverlay;

  /**
   * Null when no contentArea view was found under the root.
   */
  @Nullable
  public final ConstraintLayout contentArea;

  /**
   * Not looked up by ID: bind casts rootView and stores the result here, so this field and
   * rootView point to the same object.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final EditText etBuscar;

  @NonNull
  public final ImageView imgCarrito;

  @NonNull
  public final MaterialCardView layoutBar;

  @NonNull
  public final MaterialCardView layoutCambiarVista;

  @NonNull
  public final ConstraintLayout layoutTotal;

  /**
   * Null when leftCategoriasContainer is absent from the bound hierarchy.
   */
  @Nullable
  public final LinearLayout leftCategoriasContainer;

  @Nullable
  public final ConstraintLayout leftPanel;

  @NonNull
  public final LottieAnimationView lottieLoading;

  @NonNull
  public final FrameLayout overlayContainer;

  /**
   * Null when rightPanel is absent, so code that works on both side panels should check each one
   * separately.
   */
  @Nullable
  public final MaterialCardView rightPanel;

  @NonNull
  public final RecyclerView rvCategorias;

  @NonNull
  public final RecyclerView rvProductos;

  @NonNull
  public final RecyclerView rvSeleccionados;

  @NonNull
  public final TextView tvCantidad;

  @NonNull
  public final TextView tvCategoriaSeleccionada;

  @NonNull
  public final TextView tvRevisarStock;

  /**
   * Null when no tvTituloCategorias view was found under the root.
   */
  @Nullable
  public final TextView tvTituloCategorias;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView txtBar;

  @NonNull
  public final TextView txtVista;

  private FragmentProductosBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomSheetLayout, @NonNull ImageButton btnBar,
      @NonNull ImageButton btnCambiarVista, @NonNull MaterialCardView btnRevisarStock,
      @Nullable ImageButton btnStock, @NonNull LinearLayout buttonsContainer,
      @NonNull MaterialCardView cardBuscador, @Nullable MaterialCardView cardCategorias,
      @NonNull FrameLayout cargandoOverlay, @Nullable ConstraintLayout contentArea,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull EditText etBuscar,
      @NonNull ImageView imgCarrito, @NonNull MaterialCardView layoutBar,
      @NonNull MaterialCardView layoutCambiarVista, @NonNull ConstraintLayout layoutTotal,
      @Nullable LinearLayout leftCategoriasContainer, @Nullable ConstraintLayout leftPanel,
      @NonNull LottieAnimationView lottieLoading, @NonNull FrameLayout overlayContainer,
      @Nullable MaterialCardView rightPanel, @NonNull RecyclerView rvCategorias,
      @NonNull RecyclerView rvProductos, @NonNull RecyclerView rvSeleccionados,
      @NonNull TextView tvCantidad, @NonNull TextView tvCategoriaSeleccionada,
      @NonNull TextView tvRevisarStock, @Nullable TextView tvTituloCategorias,
      @NonNull TextView tvTotal, @NonNull TextView txtBar, @NonNull TextView txtVista) {
    // The assignments only copy the references; the views stay owned by the hierarchy under
    // rootView.
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.btnBar = btnBar;
    this.btnCambiarVista = btnCambiarVista;
    this.btnRevisarStock = btnRevisarStock;
    this.btnStock = btnStock;
    this.buttonsContainer = buttonsContainer;
    this.cardBuscador = cardBuscador;
    this.cardCategorias = cardCategorias;
    this.cargandoOverlay = cargandoOverlay;
    this.contentArea = contentArea;
    this.coordinatorLayout = coordinatorLayout;
    this.etBuscar = etBuscar;
    this.imgCarrito = imgCarrito;
    this.layoutBar = layoutBar;
    this.layoutCambiarVista = layoutCambiarVista;
    this.layoutTotal = layoutTotal;
    this.leftCategoriasContainer = leftCategoriasContainer;
    this.leftPanel = leftPanel;
    this.lottieLoading = lottieLoading;
    this.overlayContainer = overlayContainer;
    this.rightPanel = rightPanel;
    this.rvCategorias = rvCategorias;
    this.rvProductos = rvProductos;
    this.rvSeleccionados = rvSeleccionados;
    this.tvCantidad = tvCantidad;
    this.tvCategoriaSeleccionada = tvCategoriaSeleccionada;
    this.tvRevisarStock = tvRevisarStock;
    this.tvTituloCategorias = tvTituloCategorias;
    this.tvTotal = tvTotal;
    this.txtBar = txtBar;
    this.txtVista = txtVista;
  }

  /**
   * Narrows the ViewBinding return type to CoordinatorLayout, so callers get the concrete root
   * type without casting.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentProductosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container; the caller must
    // supply them when it adds the view.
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
  public static FragmentProductosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when the caller asked to attach, so the parent only
    // supplies layout params here and the root can still go to bind.
    View root = inflater.inflate(R.layout.fragment_productos, parent, false);
    // When attachToParent is true, parent must be non-null, or the addView call below throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing required view throws only after the root has
    // already been added to the parent.
    return bind(root);
  }

  /**
   * Bind an existing view hierarchy to this binding. The view hierarchy should
   * contain all the necessary views.
   * @param rootView The root view of the existing view hierarchy.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentProductosBinding bind(@NonNull View rootView) {
    // Holds the ID of the last required view looked up, so after a break it names the view that
    // was missing.
    int id;
    // A labelled block used in place of an exception: any required lookup that returns null jumps
    // straight past the return to the error code below.
    missingId: {
      // Each required check sets id before the lookup, so the error message always names the
      // failing view. If bottomSheetLayout exists but btnBar does not, id ends as R.id.btnBar.
      id = R.id.bottomSheetLayout;
      LinearLayout bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.btnBar;
      ImageButton btnBar = ViewBindings.findChildViewById(rootView, id);
      if (btnBar == null) {
        break missingId;
      }

      id = R.id.btnCambiarVista;
      ImageButton btnCambiarVista = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarVista == null) {
        break missingId;
      }

      id = R.id.btnRevisarStock;
      MaterialCardView btnRevisarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnRevisarStock == null) {
        break missingId;
      }

      // Optional views are looked up without a null check: not every layout variant has them
      ImageButton btnStock = ViewBindings.findChildViewById(rootView, R.id.btnStock);

      id = R.id.buttonsContainer;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.cardBuscador;
      MaterialCardView cardBuscador = ViewBindings.findChildViewById(rootView, id);
      if (cardBuscador == null) {
        break missingId;
      }

      // Like btnStock, this lookup does not change id, which is safe because an optional lookup
      // never breaks out of the block.
      MaterialCardView cardCategorias = ViewBindings.findChildViewById(rootView, R.id.cardCategorias);

      id = R.id.cargandoOverlay;
      FrameLayout cargandoOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cargandoOverlay == null) {
        break missingId;
      }

      // May be null; it goes straight to the constructor with no check.
      ConstraintLayout contentArea = ViewBindings.findChildViewById(rootView, R.id.contentArea);

      // This cast comes before the later required checks, so a root of the wrong type throws
      // ClassCastException before any missing view can be reported.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.etBuscar;
      EditText etBuscar = ViewBindings.findChildViewById(rootView, id);
      if (etBuscar == null) {
        break missingId;
      }

      id = R.id.imgCarrito;
      ImageView imgCarrito = ViewBindings.findChildViewById(rootView, id);
      if (imgCarrito == null) {
        break missingId;
      }

      id = R.id.layoutBar;
      MaterialCardView layoutBar = ViewBindings.findChildViewById(rootView, id);
      if (layoutBar == null) {
        break missingId;
      }

      id = R.id.layoutCambiarVista;
      MaterialCardView layoutCambiarVista = ViewBindings.findChildViewById(rootView, id);
      if (layoutCambiarVista == null) {
        break missingId;
      }

      id = R.id.layoutTotal;
      ConstraintLayout layoutTotal = ViewBindings.findChildViewById(rootView, id);
      if (layoutTotal == null) {
        break missingId;
      }

      // Optional, so a layout without this container still binds and the field is just null.
      LinearLayout leftCategoriasContainer = ViewBindings.findChildViewById(rootView,
          R.id.leftCategoriasContainer);

      ConstraintLayout leftPanel = ViewBindings.findChildViewById(rootView, R.id.leftPanel);

      id = R.id.lottieLoading;
      LottieAnimationView lottieLoading = ViewBindings.findChildViewById(rootView, id);
      if (lottieLoading == null) {
        break missingId;
      }

      id = R.id.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      // Optional like leftPanel; the two panels are looked up separately, so either one can be
      // present without the other.
      MaterialCardView rightPanel = ViewBindings.findChildViewById(rootView, R.id.rightPanel);

      id = R.id.rvCategorias;
      RecyclerView rvCategorias = ViewBindings.findChildViewById(rootView, id);
      if (rvCategorias == null) {
        break missingId;
      }

      id = R.id.rvProductos;
      RecyclerView rvProductos = ViewBindings.findChildViewById(rootView, id);
      if (rvProductos == null) {
        break missingId;
      }

      id = R.id.rvSeleccionados;
      RecyclerView rvSeleccionados = ViewBindings.findChildViewById(rootView, id);
      if (rvSeleccionados == null) {
        break missingId;
      }

      id = R.id.tvCantidad;
      TextView tvCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidad == null) {
        break missingId;
      }

      id = R.id.tvCategoriaSeleccionada;
      TextView tvCategoriaSeleccionada = ViewBindings.findChildViewById(rootView, id);
      if (tvCategoriaSeleccionada == null) {
        break missingId;
      }

      id = R.id.tvRevisarStock;
      TextView tvRevisarStock = ViewBindings.findChildViewById(rootView, id);
      if (tvRevisarStock == null) {
        break missingId;
      }

      // The last optional lookup; the checks after it are required again.
      TextView tvTituloCategorias = ViewBindings.findChildViewById(rootView,
          R.id.tvTituloCategorias);

      id = R.id.tvTotal;
      TextView tvTotal = ViewBindings.findChildViewById(rootView, id);
      if (tvTotal == null) {
        break missingId;
      }

      id = R.id.txtBar;
      TextView txtBar = ViewBindings.findChildViewById(rootView, id);
      if (txtBar == null) {
        break missingId;
      }

      id = R.id.txtVista;
      TextView txtVista = ViewBindings.findChildViewById(rootView, id);
      if (txtVista == null) {
        break missingId;
      }

      // Reached only when every required lookup returned a view. The root is cast again here,
      // giving the same object already stored in coordinatorLayout.
      return new FragmentProductosBinding((CoordinatorLayout) rootView, bottomSheetLayout, btnBar,
          btnCambiarVista, btnRevisarStock, btnStock, buttonsContainer, cardBuscador,
          cardCategorias, cargandoOverlay, contentArea, coordinatorLayout, etBuscar, imgCarrito,
          layoutBar, layoutCambiarVista, layoutTotal, leftCategoriasContainer, leftPanel,
          lottieLoading, overlayContainer, rightPanel, rvCategorias, rvProductos, rvSeleccionados,
          tvCantidad, tvCategoriaSeleccionada, tvRevisarStock, tvTituloCategorias, tvTotal, txtBar,
          txtVista);
    }
    // getResourceName turns the numeric ID into its "package:type/entry" name, so the message
    // shows a readable view name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException matches the @NonNull contract the missing field would have broken,
    // and it stops binding at the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
