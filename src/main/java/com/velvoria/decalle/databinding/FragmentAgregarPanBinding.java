/*
 * Wraps the fragment_agregar_pan layout in a typed holder with five required views (two buttons,
 * two text inputs and a spinner) and four optional container views. bind treats them differently:
 * a missing required view breaks out and throws a NullPointerException naming it, while a missing
 * optional one is stored as null. The root is kept as a plain View, so any root type is accepted.
 */
package com.velvoria.decalle.databinding;

import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

/**
 * Binding para la vista fragment_agregar_pan.
 * Contiene los 9 elementos UI y la configuración de ViewBinding para la vista.
 */
public final class FragmentAgregarPanBinding implements androidx.viewbinding.ViewBinding {
  /**
   * Declared as View rather than a specific layout class, so bind passes it on without a cast.
   */
  @androidx.annotation.NonNull
  private final android.view.View rootView;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnActualizarStock;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnAgregarPan;

  /**
   * Null whenever the bound layout has no columnaDerecha view; callers must check before using it,
   * as with the other nullable columns and scrollIzquierda.
   */
  @androidx.annotation.Nullable
  public final android.widget.LinearLayout columnaDerecha;

  @androidx.annotation.Nullable
  public final android.widget.LinearLayout columnaIzquierda;

  @androidx.annotation.Nullable
  public final android.widget.LinearLayout contenedorColumnas;

  @androidx.annotation.NonNull
  public final android.widget.EditText etNombreElemento;

  @androidx.annotation.NonNull
  public final android.widget.EditText etStockPan;

  @androidx.annotation.Nullable
  public final android.widget.ScrollView scrollIzquierda;

  @androidx.annotation.NonNull
  public final android.widget.Spinner spinnerTipoPan;

  private FragmentAgregarPanBinding(@androidx.annotation.NonNull android.view.View rootView,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnActualizarStock,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnAgregarPan,
      @androidx.annotation.Nullable android.widget.LinearLayout columnaDerecha,
      @androidx.annotation.Nullable android.widget.LinearLayout columnaIzquierda,
      @androidx.annotation.Nullable android.widget.LinearLayout contenedorColumnas,
      @androidx.annotation.NonNull android.widget.EditText etNombreElemento,
      @androidx.annotation.NonNull android.widget.EditText etStockPan,
      @androidx.annotation.Nullable android.widget.ScrollView scrollIzquierda,
      @androidx.annotation.NonNull android.widget.Spinner spinnerTipoPan) {
    this.rootView = rootView;
    this.btnActualizarStock = btnActualizarStock;
    this.btnAgregarPan = btnAgregarPan;
    this.columnaDerecha = columnaDerecha;
    this.columnaIzquierda = columnaIzquierda;
    this.contenedorColumnas = contenedorColumnas;
    this.etNombreElemento = etNombreElemento;
    this.etStockPan = etStockPan;
    this.scrollIzquierda = scrollIzquierda;
    this.spinnerTipoPan = spinnerTipoPan;
  }

  @Override
  @androidx.annotation.NonNull
  public android.view.View getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarPanBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
  ) {
    // Passes a null parent and no attaching, returning a detached root.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarPanBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root for bind; a non-null parent
    // still provides layout parameters.
    android.view.View root = inflater.inflate(R.layout.fragment_agregar_pan, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, when parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static FragmentAgregarPanBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    int id;
    // Every required lookup first writes its ID into id, so the statement after this labeled block
    // knows which view broke out; e.g. a missing etStockPan leaves id equal to R.id.etStockPan.
    missingId: {
      id = R.id.btnActualizarStock;
      com.google.android.material.button.MaterialButton btnActualizarStock = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizarStock == null) {
        break missingId;
      }

      id = R.id.btnAgregarPan;
      com.google.android.material.button.MaterialButton btnAgregarPan = ViewBindings.findChildViewById(rootView, id);
      if (btnAgregarPan == null) {
        break missingId;
      }

      // Las columnas y el scroll solo existen en algunas variantes del layout
      android.widget.LinearLayout columnaDerecha = ViewBindings.findChildViewById(rootView, R.id.columnaDerecha);

      // Like columnaDerecha, these lookups pass the ID directly and never break, so their absence
      // neither stops binding nor changes id; null results flow into the constructor.
      android.widget.LinearLayout columnaIzquierda = ViewBindings.findChildViewById(rootView, R.id.columnaIzquierda);

      android.widget.LinearLayout contenedorColumnas = ViewBindings.findChildViewById(rootView, R.id.contenedorColumnas);

      // Required again: from here a missing view throws, even though the optional containers
      // before it may be null.
      id = R.id.etNombreElemento;
      android.widget.EditText etNombreElemento = ViewBindings.findChildViewById(rootView, id);
      if (etNombreElemento == null) {
        break missingId;
      }

      id = R.id.etStockPan;
      android.widget.EditText etStockPan = ViewBindings.findChildViewById(rootView, id);
      if (etStockPan == null) {
        break missingId;
      }

      // Optional as well; a null scroll view does not stop binding.
      android.widget.ScrollView scrollIzquierda = ViewBindings.findChildViewById(rootView, R.id.scrollIzquierda);

      id = R.id.spinnerTipoPan;
      android.widget.Spinner spinnerTipoPan = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTipoPan == null) {
        break missingId;
      }

      // Required arguments are non-null here because each was checked; the four optional ones may
      // be null.
      return new FragmentAgregarPanBinding(rootView, btnActualizarStock, btnAgregarPan, columnaDerecha,
          columnaIzquierda, contenedorColumnas, etNombreElemento, etStockPan, scrollIzquierda,
          spinnerTipoPan);
    }
    // The missing view's resource name is appended to the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
