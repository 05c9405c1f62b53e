/*
 * Binds the item_negocio layout: a LinearLayout root and a single TextView. The inflate overloads
 * inflate and delegate to bind. bind either returns both references or throws a
 * NullPointerException naming tvNombreNegocio.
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

public final class ItemNegocioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvNombreNegocio;

  private ItemNegocioBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvNombreNegocio) {
    this.rootView = rootView;
    this.tvNombreNegocio = tvNombreNegocio;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNegocioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNegocioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the LinearLayout, not the parent, is returned. attachToParent true with a
    // null parent fails on addView.
    View root = inflater.inflate(R.layout.item_negocio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNegocioBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.tvNombreNegocio;
      // Only children of the root are searched. If the root is not a ViewGroup, this returns null
      // and the error names tvNombreNegocio.
      TextView tvNombreNegocio = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreNegocio == null) {
        break missingId;
      }

      // The root cast happens after the lookup, so a root that is not a LinearLayout throws
      // ClassCastException only once its child has been found.
      return new ItemNegocioBinding((LinearLayout) rootView, tvNombreNegocio);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
