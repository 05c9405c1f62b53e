/*
 * Binds the ingreso_main layout, a ScrollView root holding two buttons and an image, to typed
 * fields. inflate creates the tree and calls bind, which checks the three ids in turn. bind throws
 * NullPointerException naming the first id that is absent; otherwise it builds the binding.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class IngresoMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCrearCuenta;

  @NonNull
  public final MaterialButton btnIngresarQR;

  @NonNull
  public final ImageView imgLogo;

  private IngresoMainBinding(@NonNull ScrollView rootView, @NonNull MaterialButton btnCrearCuenta,
      @NonNull MaterialButton btnIngresarQR, @NonNull ImageView imgLogo) {
    this.rootView = rootView;
    this.btnCrearCuenta = btnCrearCuenta;
    this.btnIngresarQR = btnIngresarQR;
    this.imgLogo = imgLogo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static IngresoMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IngresoMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and attaches afterwards only when asked, in which case parent must be
    // non-null.
    View root = inflater.inflate(R.layout.ingreso_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IngresoMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view.
    missingId: {
      id = R.id.btnCrearCuenta;
      MaterialButton btnCrearCuenta = ViewBindings.findChildViewById(rootView, id);
      if (btnCrearCuenta == null) {
        break missingId;
      }

      id = R.id.btnIngresarQR;
      MaterialButton btnIngresarQR = ViewBindings.findChildViewById(rootView, id);
      if (btnIngresarQR == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ScrollView, or it throws ClassCastException.
      return new IngresoMainBinding((ScrollView) rootView, btnCrearCuenta, btnIngresarQR, imgLogo);
    }
    // Resolves the id to its resource name, so the exception says which view was not found, for
    // example imgLogo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
