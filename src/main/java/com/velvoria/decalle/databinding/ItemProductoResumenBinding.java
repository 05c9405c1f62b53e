/*
 * Holds typed references to the four text views of the item_producto_resumen layout, whose root is
 * a LinearLayout. Callers either inflate the layout through one of the inflate overloads or pass
 * an existing view tree to bind. Both paths end in bind, which looks up each child by id in a
 * fixed order and only then builds the instance. The fields are final, so a binding stays tied to
 * the one view tree it was created from.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class ItemProductoResumenBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCantidad;

  @NonNull
  public final TextView tvNombreProducto;

  @NonNull
  public final TextView tvSubtotalProducto;

  @NonNull
  public final TextView tvtvMetodoPago;

  private ItemProductoResumenBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCantidad,
      @NonNull TextView tvNombreProducto, @NonNull TextView tvSubtotalProducto,
      @NonNull TextView tvtvMetodoPago) {
    this.rootView = rootView;
    this.tvCantidad = tvCantidad;
    this.tvNombreProducto = tvNombreProducto;
    this.tvSubtotalProducto = tvSubtotalProducto;
    this.tvtvMetodoPago = tvtvMetodoPago;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoResumenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoResumenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only supplies layout parameters.
    // Attaching is done by hand below, which means a true attachToParent with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.item_producto_resumen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoResumenBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // Each lookup writes its id into id before searching, so a break out of this block leaves id
    // naming the first child that was not found. For example, if tvCantidad exists but
    // tvNombreProducto does not, the exception names tvNombreProducto and the later ids are never
    // checked.
    missingId: {
      id = R.id.tvCantidad;
      TextView tvCantidad = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidad == null) {
        break missingId;
      }

      id = R.id.tvNombreProducto;
      TextView tvNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreProducto == null) {
        break missingId;
      }

      id = R.id.tvSubtotalProducto;
      TextView tvSubtotalProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtotalProducto == null) {
        break missingId;
      }

      id = R.id.tvtvMetodoPago;
      TextView tvtvMetodoPago = ViewBindings.findChildViewById(rootView, id);
      if (tvtvMetodoPago == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here rather than the missing-view exception.
      return new ItemProductoResumenBinding((LinearLayout) rootView, tvCantidad, tvNombreProducto,
          tvSubtotalProducto, tvtvMetodoPago);
    }
    // Reached only through a break; the numeric id is turned into its full resource name so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
