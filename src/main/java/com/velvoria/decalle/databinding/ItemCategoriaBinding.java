/*
 * Binds one item_categoria card, whose root is a MaterialCardView, to typed fields for its
 * container, icon and name text. inflate creates the card and calls bind, which takes the root
 * itself as cardView. bind then looks up the other three views by id and throws
 * NullPointerException with the name of the first missing one.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class ItemCategoriaBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * The same object as rootView, since bind assigns the cast root to both.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayout contenedorCategoria;

  @NonNull
  public final ImageView ivIconoCategoria;

  @NonNull
  public final TextView tvNombreCategoria;

  private ItemCategoriaBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardView, @NonNull LinearLayout contenedorCategoria,
      @NonNull ImageView ivIconoCategoria, @NonNull TextView tvNombreCategoria) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.contenedorCategoria = contenedorCategoria;
    this.ivIconoCategoria = ivIconoCategoria;
    this.tvNombreCategoria = tvNombreCategoria;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategoriaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategoriaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent only for layout params. Attaching happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_categoria, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategoriaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Taken from the root rather than looked up, so it cannot fail the missing-view check; a
      // root of another type fails with ClassCastException instead. id is still unassigned at this
      // point, but the only break comes after it is set.
      MaterialCardView cardView = (MaterialCardView) rootView;

      id = R.id.contenedorCategoria;
      LinearLayout contenedorCategoria = ViewBindings.findChildViewById(rootView, id);
      if (contenedorCategoria == null) {
        break missingId;
      }

      id = R.id.ivIconoCategoria;
      ImageView ivIconoCategoria = ViewBindings.findChildViewById(rootView, id);
      if (ivIconoCategoria == null) {
        break missingId;
      }

      id = R.id.tvNombreCategoria;
      TextView tvNombreCategoria = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreCategoria == null) {
        break missingId;
      }

      return new ItemCategoriaBinding((MaterialCardView) rootView, cardView, contenedorCategoria,
          ivIconoCategoria, tvNombreCategoria);
    }
    // id holds whichever of the three looked-up ids failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
