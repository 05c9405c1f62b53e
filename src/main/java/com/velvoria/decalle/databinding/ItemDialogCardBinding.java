/*
 * Binds the item_dialog_card layout, a FrameLayout root with one TextView, txtOpcion. inflate
 * builds the layout and calls bind. bind looks the TextView up by id, throws with its resource
 * name if it is absent, and otherwise wraps the root and the view.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class ItemDialogCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView txtOpcion;

  /**
   * Private, and bind is the only caller, so txtOpcion is non-null on every instance.
   */
  private ItemDialogCardBinding(@NonNull FrameLayout rootView, @NonNull TextView txtOpcion) {
    this.rootView = rootView;
    this.txtOpcion = txtOpcion;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDialogCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDialogCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflater call so that bind receives the FrameLayout root rather
    // than the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_dialog_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDialogCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.txtOpcion;
      TextView txtOpcion = ViewBindings.findChildViewById(rootView, id);
      if (txtOpcion == null) {
        break missingId;
      }

      return new ItemDialogCardBinding((FrameLayout) rootView, txtOpcion);
    }
    // With only one lookup, reaching this line means txtOpcion was absent. A root that is not a
    // FrameLayout fails earlier, at the cast.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
