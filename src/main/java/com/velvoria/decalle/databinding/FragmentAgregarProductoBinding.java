/*
 * Wraps the fragment_agregar_producto layout in a typed holder of twenty-one members:
 * btnCopiarCodigo and two MaterialButtons, four MaterialCardViews, the cvCodigoBarras card and
 * tvCodigoBarras text, five EditTexts, two spinners with two TextInputLayouts, a switch,
 * ivProducto and a nested previewProducto binding. bind looks up twenty of them as required,
 * throwing a NullPointerException that names the first missing one in lookup order.
 * previewProducto is optional and, when its view is found, is wrapped by
 * ItemProductoVerticalBinding.bind. Both inflate overloads end in bind, and the root is stored as
 * a plain View without a cast.
 */
package com.velvoria.decalle.databinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

/**
 * Binding para la vista fragment_agregar_producto.
 * Contiene los 21 elementos UI y la configuración de ViewBinding para la vista.
 */
public final class FragmentAgregarProductoBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.view.View rootView;

  /**
   * Held as a plain ImageView even though the other buttons here are MaterialButtons; code using
   * it gets only ImageView methods.
   */
  @androidx.annotation.NonNull
  public final android.widget.ImageView btnCopiarCodigo;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnGuardar;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnSeleccionarImagen;

  @androidx.annotation.NonNull
  public final com.google.android.material.card.MaterialCardView cardDescripcion;

  @androidx.annotation.NonNull
  public final com.google.android.material.card.MaterialCardView cardPrecio;

  @androidx.annotation.NonNull
  public final com.google.android.material.card.MaterialCardView cardStock;

  @androidx.annotation.NonNull
  public final com.google.android.material.card.MaterialCardView cardTitulo;

  /**
   * Uses the androidx CardView type, unlike the four MaterialCardView fields, so
   * MaterialCardView-specific methods are not available on it.
   */
  @androidx.annotation.NonNull
  public final androidx.cardview.widget.CardView cvCodigoBarras;

  @androidx.annotation.NonNull
  public final android.widget.EditText etCantidadPanPorUnidad;

  @androidx.annotation.NonNull
  public final android.widget.EditText etDescripcion;

  @androidx.annotation.NonNull
  public final android.widget.EditText etPrecio;

  @androidx.annotation.NonNull
  public final android.widget.EditText etStock;

  @androidx.annotation.NonNull
  public final android.widget.EditText etTitulo;

  @androidx.annotation.NonNull
  public final android.widget.ImageView ivProducto;

  /**
   * Not a view but a nested binding built from the view found under R.id.previewProducto; null
   * when that view is absent, so callers must check before use.
   */
  @androidx.annotation.Nullable
  public final com.velvoria.decalle.databinding.ItemProductoVerticalBinding previewProducto;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatSpinner spinnerCategoria;

  @androidx.annotation.NonNull
  public final androidx.appcompat.widget.AppCompatSpinner spinnerTipoPan;

  @androidx.annotation.NonNull
  public final android.widget.Switch switchIlimitado;

  /**
   * Required like spinnerCategoria; a layout lacking either view fails binding.
   */
  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputLayout tilCategoria;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputLayout tilTipoPan;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvCodigoBarras;

  /**
   * Called only from bind, with arguments in field order; all are non-null except previewProducto.
   */
  private FragmentAgregarProductoBinding(@androidx.annotation.NonNull android.view.View rootView,
      @androidx.annotation.NonNull android.widget.ImageView btnCopiarCodigo,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnGuardar,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnSeleccionarImagen,
      @androidx.annotation.NonNull com.google.android.material.card.MaterialCardView cardDescripcion,
      @androidx.annotation.NonNull com.google.android.material.card.MaterialCardView cardPrecio,
      @androidx.annotation.NonNull com.google.android.material.card.MaterialCardView cardStock,
      @androidx.annotation.NonNull com.google.android.material.card.MaterialCardView cardTitulo,
      @androidx.annotation.NonNull androidx.cardview.widget.CardView cvCodigoBarras,
      @androidx.annotation.NonNull android.widget.EditText etCantidadPanPorUnidad,
      @androidx.annotation.NonNull android.widget.EditText etDescripcion,
      @androidx.annotation.NonNull android.widget.EditText etPrecio,
      @androidx.annotation.NonNull android.widget.EditText etStock,
      @androidx.annotation.NonNull android.widget.EditText etTitulo,
      @androidx.annotation.NonNull android.widget.ImageView ivProducto,
      @androidx.annotation.Nullable com.velvoria.decalle.databinding.ItemProductoVerticalBinding previewProducto,
      @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatSpinner spinnerCategoria,
      @androidx.annotation.NonNull androidx.appcompat.widget.AppCompatSpinner spinnerTipoPan,
      @androidx.annotation.NonNull android.widget.Switch switchIlimitado,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputLayout tilCategoria,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputLayout tilTipoPan,
      @androidx.annotation.NonNull android.widget.TextView tvCodigoBarras) {
    this.rootView = rootView;
    this.btnCopiarCodigo = btnCopiarCodigo;
    this.btnGuardar = btnGuardar;
    this.btnSeleccionarImagen = btnSeleccionarImagen;
    this.cardDescripcion = cardDescripcion;
    this.cardPrecio = cardPrecio;
    this.cardStock = cardStock;
    this.cardTitulo = cardTitulo;
    this.cvCodigoBarras = cvCodigoBarras;
    this.etCantidadPanPorUnidad = etCantidadPanPorUnidad;
    this.etDescripcion = etDescripcion;
    this.etPrecio = etPrecio;
    this.etStock = etStock;
    this.etTitulo = etTitulo;
    this.ivProducto = ivProducto;
    this.previewProducto = previewProducto;
    this.spinnerCategoria = spinnerCategoria;
    this.spinnerTipoPan = spinnerTipoPan;
    this.switchIlimitado = switchIlimitado;
    this.tilCategoria = tilCategoria;
    this.tilTipoPan = tilTipoPan;
    this.tvCodigoBarras = tvCodigoBarras;
  }

  @Override
  @androidx.annotation.NonNull
  public android.view.View getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarProductoBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
  ) {
    // Null parent and no attaching: the root comes back detached, with no parent-derived layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarProductoBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the layout root itself, not the parent, is handed to
    // bind.
    android.view.View root = inflater.inflate(R.layout.fragment_agregar_producto, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which then requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarProductoBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    int id;
    // Required lookups each set id first; breaking out of this labeled block sends control to the
    // throw below with id still naming the view that was not found. For example, if every view
    // through etTitulo is present but ivProducto is missing, the message names the resource of
    // R.id.ivProducto.
    missingId: {
      id = R.id.btnCopiarCodigo;
      // findChildViewById is generic, so each assignment casts the found view to the declared
      // field type; a view of another type throws ClassCastException here rather than reporting a
      // missing ID.
      android.widget.ImageView btnCopiarCodigo = ViewBindings.findChildViewById(rootView, id);
      if (btnCopiarCodigo == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      com.google.android.material.button.MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnSeleccionarImagen;
      com.google.android.material.button.MaterialButton btnSeleccionarImagen = ViewBindings.findChildViewById(rootView, id);
      if (btnSeleccionarImagen == null) {
        break missingId;
      }

      id = R.id.cardDescripcion;
      com.google.android.material.card.MaterialCardView cardDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (cardDescripcion == null) {
        break missingId;
      }

      id = R.id.cardPrecio;
      com.google.android.material.card.MaterialCardView cardPrecio = ViewBindings.findChildViewById(rootView, id);
      if (cardPrecio == null) {
        break missingId;
      }

      id = R.id.cardStock;
      com.google.android.material.card.MaterialCardView cardStock = ViewBindings.findChildViewById(rootView, id);
      if (cardStock == null) {
        break missingId;
      }

      id = R.id.cardTitulo;
      com.google.android.material.card.MaterialCardView cardTitulo = ViewBindings.findChildViewById(rootView, id);
      if (cardTitulo == null) {
        break missingId;
      }

      id = R.id.cvCodigoBarras;
      androidx.cardview.widget.CardView cvCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (cvCodigoBarras == null) {
        break missingId;
      }

      id = R.id.etCantidadPanPorUnidad;
      android.widget.EditText etCantidadPanPorUnidad = ViewBindings.findChildViewById(rootView, id);
      if (etCantidadPanPorUnidad == null) {
        break missingId;
      }

      id = R.id.etDescripcion;
      android.widget.EditText etDescripcion = ViewBindings.findChildViewById(rootView, id);
      if (etDescripcion == null) {
        break missingId;
      }

      id = R.id.etPrecio;
      android.widget.EditText etPrecio = ViewBindings.findChildViewById(rootView, id);
      if (etPrecio == null) {
        break missingId;
      }

      id = R.id.etStock;
      android.widget.EditText etStock = ViewBindings.findChildViewById(rootView, id);
      if (etStock == null) {
        break missingId;
      }

      id = R.id.etTitulo;
      android.widget.EditText etTitulo = ViewBindings.findChildViewById(rootView, id);
      if (etTitulo == null) {
        break missingId;
      }

      id = R.id.ivProducto;
      android.widget.ImageView ivProducto = ViewBindings.findChildViewById(rootView, id);
      if (ivProducto == null) {
        break missingId;
      }

      // id is set for this lookup, but no break follows it, so the next required lookup overwrites
      // id before any failure can be reported.
      id = R.id.previewProducto;
      com.velvoria.decalle.databinding.ItemProductoVerticalBinding previewProducto;
      // Held as a plain View because it is only used as the root for the nested binding.
      View previewProducto_ = ViewBindings.findChildViewById(rootView, id);
      if (previewProducto_ == null) {
        // Absence is tolerated: binding continues and the field stays null.
        previewProducto = null;
      } else {
        // Any exception thrown by the nested bind is not caught here and propagates to this
        // method's caller, ending the whole binding.
        previewProducto = ItemProductoVerticalBinding.bind(previewProducto_);
      }

      // Back to required views: from here on a missing view breaks out as before.
      id = R.id.spinnerCategoria;
      androidx.appcompat.widget.AppCompatSpinner spinnerCategoria = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCategoria == null) {
        break missingId;
      }

      id = R.id.spinnerTipoPan;
      androidx.appcompat.widget.AppCompatSpinner spinnerTipoPan = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTipoPan == null) {
        break missingId;
      }

      id = R.id.switchIlimitado;
      // Looked up as the framework android.widget.Switch, not a Material or AppCompat switch
      // class.
      android.widget.Switch switchIlimitado = ViewBindings.findChildViewById(rootView, id);
      if (switchIlimitado == null) {
        break missingId;
      }

      id = R.id.tilCategoria;
      com.google.android.material.textfield.TextInputLayout tilCategoria = ViewBindings.findChildViewById(rootView, id);
      if (tilCategoria == null) {
        break missingId;
      }

      id = R.id.tilTipoPan;
      com.google.android.material.textfield.TextInputLayout tilTipoPan = ViewBindings.findChildViewById(rootView, id);
      if (tilTipoPan == null) {
        break missingId;
      }

      id = R.id.tvCodigoBarras;
      android.widget.TextView tvCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoBarras == null) {
        break missingId;
      }

      // rootView is passed uncast because the field is a plain View; every argument except
      // previewProducto has been checked for null above.
      return new FragmentAgregarProductoBinding(rootView, btnCopiarCodigo, btnGuardar, btnSeleccionarImagen,
          cardDescripcion, cardPrecio, cardStock, cardTitulo, cvCodigoBarras, etCantidadPanPorUnidad,
          etDescripcion, etPrecio, etStock, etTitulo, ivProducto, previewProducto, spinnerCategoria,
          spinnerTipoPan, switchIlimitado, tilCategoria, tilTipoPan, tvCodigoBarras);
    }
    // getResourceName gives the readable name of id, so the exception message identifies the
    // missing view by resource name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
