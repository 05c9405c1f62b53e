/*
 * Binds the dialog_resumen_comandas layout, a LinearLayout root holding a RecyclerView and two
 * TextViews. The one-argument inflate delegates with no parent. The three-argument one inflates,
 * optionally attaches, then calls bind. bind resolves the three children in order and throws on
 * the first absent one. Only references are held: no adapter, layout manager or text is set here.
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

import com.velvoria.decalle.R;

public final class DialogResumenComandasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvProductosResumen;

  @NonNull
  public final TextView tvFechaResumen;

  @NonNull
  public final TextView tvTotalesMetodoPago;

  private DialogResumenComandasBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvProductosResumen, @NonNull TextView tvFechaResumen,
      @NonNull TextView tvTotalesMetodoPago) {
    this.rootView = rootView;
    this.rvProductosResumen = rvProductosResumen;
    this.tvFechaResumen = tvFechaResumen;
    this.tvTotalesMetodoPago = tvTotalesMetodoPago;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogResumenComandasBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogResumenComandasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; addView below attaches instead and throws
    // NullPointerException if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.dialog_resumen_comandas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogResumenComandasBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.rvProductosResumen;
      // The result is cast to RecyclerView on assignment, so a view of another class under this id
      // throws ClassCastException before the null check.
      RecyclerView rvProductosResumen = ViewBindings.findChildViewById(rootView, id);
      if (rvProductosResumen == null) {
        break missingId;
      }

      id = R.id.tvFechaResumen;
      TextView tvFechaResumen = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaResumen == null) {
        break missingId;
      }

      id = R.id.tvTotalesMetodoPago;
      TextView tvTotalesMetodoPago = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalesMetodoPago == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded. The root must be a LinearLayout or
      // the cast throws.
      return new DialogResumenComandasBinding((LinearLayout) rootView, rvProductosResumen,
          tvFechaResumen, tvTotalesMetodoPago);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
