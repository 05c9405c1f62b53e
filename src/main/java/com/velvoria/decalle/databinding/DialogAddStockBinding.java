/*
 * Binds the dialog_add_stock layout, a LinearLayout root with one EditText, exposing that field as
 * a typed reference. Callers either inflate the layout, which routes the new tree through bind, or
 * bind an existing tree. bind throws when the edit text is absent, so the returned binding always
 * holds a usable field.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class DialogAddStockBinding implements ViewBinding {
  /**
   * Root returned by getRoot. The cast in bind means a root that is not a LinearLayout fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etCantidadStock;

  private DialogAddStockBinding(@NonNull LinearLayout rootView, @NonNull EditText etCantidadStock) {
    this.rootView = rootView;
    this.etCantidadStock = etCantidadStock;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAddStockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only shapes layout parameters during inflation. The tree is attached afterwards,
   * only when attachToParent is true, and then parent must not be null.
   */
  @NonNull
  public static DialogAddStockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_add_stock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAddStockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block, leaving its id for the error message.
    int id;
    missingId: {
      id = R.id.etCantidadStock;
      EditText etCantidadStock = ViewBindings.findChildViewById(rootView, id);
      if (etCantidadStock == null) {
        break missingId;
      }

      return new DialogAddStockBinding((LinearLayout) rootView, etCantidadStock);
    }
    // Only etCantidadStock can be missing here, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
