/*
 * Binds dialog_nuevo_producto_con_codigo, a ScrollView root with four EditTexts and one TextView,
 * and exposes them as final fields. inflate creates the tree and hands it to bind. bind resolves
 * the five ids in order and throws on the first missing one, so any binding that exists has all
 * five views.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class DialogNuevoProductoConCodigoBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etCategoriaProducto;

  @NonNull
  public final EditText etNombreProducto;

  @NonNull
  public final EditText etPrecioProducto;

  @NonNull
  public final EditText etStockProducto;

  @NonNull
  public final TextView tvCodigoBarras;

  /**
   * Private; bind is its only caller and passes only non-null views.
   */
  private DialogNuevoProductoConCodigoBinding(@NonNull ScrollView rootView,
      @NonNull EditText etCategoriaProducto, @NonNull EditText etNombreProducto,
      @NonNull EditText etPrecioProducto, @NonNull EditText etStockProducto,
      @NonNull TextView tvCodigoBarras) {
    this.rootView = rootView;
    this.etCategoriaProducto = etCategoriaProducto;
    this.etNombreProducto = etNombreProducto;
    this.etPrecioProducto = etPrecioProducto;
    this.etStockProducto = etStockProducto;
    this.tvCodigoBarras = tvCodigoBarras;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNuevoProductoConCodigoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNuevoProductoConCodigoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns this layout's root, which bind expects. The
    // optional attach below calls addView on parent, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_nuevo_producto_con_codigo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNuevoProductoConCodigoBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labelled block bypasses the return below, and id then still holds the id
    // of the view that was not found.
    missingId: {
      id = R.id.etCategoriaProducto;
      EditText etCategoriaProducto = ViewBindings.findChildViewById(rootView, id);
      if (etCategoriaProducto == null) {
        break missingId;
      }

      id = R.id.etNombreProducto;
      EditText etNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (etNombreProducto == null) {
        break missingId;
      }

      id = R.id.etPrecioProducto;
      EditText etPrecioProducto = ViewBindings.findChildViewById(rootView, id);
      if (etPrecioProducto == null) {
        break missingId;
      }

      id = R.id.etStockProducto;
      EditText etStockProducto = ViewBindings.findChildViewById(rootView, id);
      if (etStockProducto == null) {
        break missingId;
      }

      id = R.id.tvCodigoBarras;
      TextView tvCodigoBarras = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoBarras == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ScrollView; otherwise it throws
      // ClassCastException.
      return new DialogNuevoProductoConCodigoBinding((ScrollView) rootView, etCategoriaProducto,
          etNombreProducto, etPrecioProducto, etStockProducto, tvCodigoBarras);
    }
    // Example: if etStockProducto is absent, the first three lookups succeed and the fourth
    // breaks. The message then names etStockProducto's resource, and tvCodigoBarras is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
