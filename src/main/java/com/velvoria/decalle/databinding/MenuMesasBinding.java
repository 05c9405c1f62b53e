/*
 * Binds the menu_mesas layout, a LinearLayout whose only required child is the RecyclerView
 * rvMesas. inflate creates the tree and delegates to bind. bind returns a binding only when
 * rvMesas is found under the root, and otherwise throws a NullPointerException naming that id.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class MenuMesasBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvMesas;

  private MenuMesasBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvMesas) {
    this.rootView = rootView;
    this.rvMesas = rvMesas;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuMesasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuMesasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.menu_mesas, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuMesasBinding bind(@NonNull View rootView) {
    // Stops at the first missing child and reports its id.
    int id;
    // With a single lookup, the labeled block has one exit by break, so id can only hold rvMesas
    // when the exception is built.
    missingId: {
      id = R.id.rvMesas;
      RecyclerView rvMesas = ViewBindings.findChildViewById(rootView, id);
      if (rvMesas == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed; any other type throws
      // ClassCastException.
      return new MenuMesasBinding((LinearLayout) rootView, rvMesas);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
