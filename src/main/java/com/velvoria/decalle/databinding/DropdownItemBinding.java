/*
 * Wraps the dropdown_item layout, whose root is a single TextView, so bind needs no ID lookups and
 * only casts the root.
 */
package com.velvoria.decalle.databinding;

import com.velvoria.decalle.R;

/**
 * Binding para la vista dropdown_item.
 * Contiene el único elemento UI y la configuración de ViewBinding para la vista.
 */
public final class DropdownItemBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.TextView rootView;

  private DropdownItemBinding(@androidx.annotation.NonNull android.widget.TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.TextView getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static DropdownItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static DropdownItemBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so bind receives the TextView root itself; attaching is
    // done by addView when requested.
    android.view.View root = inflater.inflate(R.layout.dropdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static DropdownItemBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    // Rejects null explicitly with a NullPointerException whose message is rootView, before the
    // cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root other than a TextView fails this cast with ClassCastException.
    return new DropdownItemBinding((android.widget.TextView) rootView);
  }
}
