/*
 * Wraps the item_comanda_detalle layout, a LinearLayout root with three TextViews, so callers can
 * read those views through fields. inflate creates the layout and hands its root to bind. bind
 * finds the three views by id and throws, naming the first one missing. bind can also be called on
 * a view tree that already exists.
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

public final class ItemComandaDetalleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvInfoComanda;

  @NonNull
  public final TextView tvProductosComanda;

  @NonNull
  public final TextView tvTituloComanda;

  /**
   * Private and called only from bind, so each field is non-null once an instance exists.
   */
  private ItemComandaDetalleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvInfoComanda, @NonNull TextView tvProductosComanda,
      @NonNull TextView tvTituloComanda) {
    this.rootView = rootView;
    this.tvInfoComanda = tvInfoComanda;
    this.tvProductosComanda = tvProductosComanda;
    this.tvTituloComanda = tvTituloComanda;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemComandaDetalleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemComandaDetalleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout params, and attach stays false, so bind
    // receives the LinearLayout root itself. attachToParent true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.item_comanda_detalle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemComandaDetalleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order tvInfoComanda, tvProductosComanda, tvTituloComanda. If the last two
    // are both missing, the error names tvProductosComanda, because the break happens at the first
    // miss.
    missingId: {
      id = R.id.tvInfoComanda;
      TextView tvInfoComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoComanda == null) {
        break missingId;
      }

      id = R.id.tvProductosComanda;
      TextView tvProductosComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvProductosComanda == null) {
        break missingId;
      }

      id = R.id.tvTituloComanda;
      TextView tvTituloComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvTituloComanda == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout. Any other class throws
      // ClassCastException, and only after all three lookups have succeeded.
      return new ItemComandaDetalleBinding((LinearLayout) rootView, tvInfoComanda,
          tvProductosComanda, tvTituloComanda);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
