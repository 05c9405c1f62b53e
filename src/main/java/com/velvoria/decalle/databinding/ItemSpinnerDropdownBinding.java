/*
 * Binds item_spinner_dropdown the same way: the layout is a single TextView, and bind casts that
 * root and stores it twice, as rootView and as tvSpinnerDropdownItem, so both fields always point
 * at one view.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvoria.decalle.R;

public final class ItemSpinnerDropdownBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvSpinnerDropdownItem;

  private ItemSpinnerDropdownBinding(@NonNull TextView rootView,
      @NonNull TextView tvSpinnerDropdownItem) {
    this.rootView = rootView;
    this.tvSpinnerDropdownItem = tvSpinnerDropdownItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form gives no parent, so the TextView is inflated without parent layout
    // params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spinner_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerDropdownBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No lookup by id is made here. If the view passed in is not a TextView, the cast throws
    // ClassCastException instead of the missing-view error the other bindings raise.
    TextView tvSpinnerDropdownItem = (TextView) rootView;

    return new ItemSpinnerDropdownBinding((TextView) rootView, tvSpinnerDropdownItem);
  }
}
