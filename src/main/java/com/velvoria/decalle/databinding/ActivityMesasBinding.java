/*
 * Binds the activity_mesas layout, where the root is the only view referenced. layoutMesas and
 * rootView are the same ConstraintLayout, obtained by casting the inflated root. No children are
 * looked up, so bind fails only on a null root or a root of another class.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.velvoria.decalle.R;

public final class ActivityMesasBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout layoutMesas;

  private ActivityMesasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout layoutMesas) {
    this.rootView = rootView;
    this.layoutMesas = layoutMesas;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMesasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMesasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_mesas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMesasBinding bind(@NonNull View rootView) {
    // There is no id lookup here that would catch a null root, so the check gives a named
    // NullPointerException before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is not a ConstraintLayout.
    ConstraintLayout layoutMesas = (ConstraintLayout) rootView;

    return new ActivityMesasBinding((ConstraintLayout) rootView, layoutMesas);
  }
}
