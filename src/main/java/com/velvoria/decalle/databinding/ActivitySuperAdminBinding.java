/*
 * Gives typed access to the views of the activity_super_admin layout: a ScrollView root holding
 * two MaterialButtons and two ImageViews. A caller either inflates the layout, which builds the
 * tree and passes it to bind, or calls bind on a tree it already has. bind finds every child
 * before the private constructor runs, so a returned instance never holds a null field, and a
 * missing id ends in an exception instead.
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

public final class ActivitySuperAdminBinding implements ViewBinding {
  /**
   * Root of the tree, handed out by getRoot. bind casts the given view to ScrollView, so a root of
   * any other type fails with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnCrearCuenta;

  @NonNull
  public final MaterialButton btnIngresarQR;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final ImageView imgLogoSgp;

  private ActivitySuperAdminBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnCrearCuenta, @NonNull MaterialButton btnIngresarQR,
      @NonNull ImageView imgLogo, @NonNull ImageView imgLogoSgp) {
    this.rootView = rootView;
    this.btnCrearCuenta = btnCrearCuenta;
    this.btnIngresarQR = btnIngresarQR;
    this.imgLogo = imgLogo;
    this.imgLogoSgp = imgLogoSgp;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySuperAdminBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false, so the parent only supplies layout parameters, then
   * adds the view by hand when asked. Passing true with a null parent fails at addView.
   */
  @NonNull
  public static ActivitySuperAdminBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_super_admin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySuperAdminBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    // Views are found in field-name order, so when several are absent only the first in that order
    // is reported.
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

      id = R.id.imgLogoSgp;
      ImageView imgLogoSgp = ViewBindings.findChildViewById(rootView, id);
      if (imgLogoSgp == null) {
        break missingId;
      }

      return new ActivitySuperAdminBinding((ScrollView) rootView, btnCrearCuenta, btnIngresarQR,
          imgLogo, imgLogoSgp);
    }
    // getResourceName turns the int id into its package:type/entry form. For example, with only
    // btnIngresarQR absent the message ends in com.velvoria.decalle:id/btnIngresarQR.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
