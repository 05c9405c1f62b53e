/*
 * Binds the item_producto_comanda layout, whose FrameLayout root holds a CardView, two image
 * views, a LottieAnimationView, a LinearLayout and six TextViews. The inflate overloads inflate
 * the layout and delegate to bind. bind performs eleven ordered lookups and either returns a
 * binding with every field set or throws for the first absent id. Because the root is a plain
 * FrameLayout, the card and the LinearLayout are separate children reachable through their own
 * fields. Which one is drawn on top depends on the layout order, not on this class.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.imageview.ShapeableImageView;
import com.velvoria.decalle.R;

public final class ItemProductoComandaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CardView cardProducto;

  @NonNull
  public final ImageView ivFlechaSwipe;

  @NonNull
  public final ShapeableImageView ivImagenProducto;

  @NonNull
  public final LottieAnimationView lottieCheck;

  @NonNull
  public final LinearLayout swipeBackground;

  @NonNull
  public final TextView tvAccionListo;

  @NonNull
  public final TextView tvCantidadProducto;

  @NonNull
  public final TextView tvDescripcionProducto;

  @NonNull
  public final TextView tvEstadoProducto;

  @NonNull
  public final TextView tvNombreProducto;

  @NonNull
  public final TextView tvSubtotalProducto;

  private ItemProductoComandaBinding(@NonNull FrameLayout rootView,
      @NonNull CardView cardProducto, @NonNull ImageView ivFlechaSwipe,
      @NonNull ShapeableImageView ivImagenProducto, @NonNull LottieAnimationView lottieCheck,
      @NonNull LinearLayout swipeBackground, @NonNull TextView tvAccionListo,
      @NonNull TextView tvCantidadProducto, @NonNull TextView tvDescripcionProducto,
      @NonNull TextView tvEstadoProducto, @NonNull TextView tvNombreProducto,
      @NonNull TextView tvSubtotalProducto) {
    this.rootView = rootView;
    this.cardProducto = cardProducto;
    this.ivFlechaSwipe = ivFlechaSwipe;
    this.ivImagenProducto = ivImagenProducto;
    this.lottieCheck = lottieCheck;
    this.swipeBackground = swipeBackground;
    this.tvAccionListo = tvAccionListo;
    this.tvCantidadProducto = tvCantidadProducto;
    this.tvDescripcionProducto = tvDescripcionProducto;
    this.tvEstadoProducto = tvEstadoProducto;
    this.tvNombreProducto = tvNombreProducto;
    this.tvSubtotalProducto = tvSubtotalProducto;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductoComandaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductoComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the FrameLayout itself is returned with layout params from
    // parent. When attachToParent is true, it is added manually, which fails if parent is null.
    View root = inflater.inflate(R.layout.item_producto_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductoComandaBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      id = R.id.cardProducto;
      // Unlike the card-rooted bindings, the CardView here is a child found by id, so cardProducto
      // and getRoot() are different objects.
      CardView cardProducto = ViewBindings.findChildViewById(rootView, id);
      if (cardProducto == null) {
        break missingId;
      }

      id = R.id.ivFlechaSwipe;
      ImageView ivFlechaSwipe = ViewBindings.findChildViewById(rootView, id);
      if (ivFlechaSwipe == null) {
        break missingId;
      }

      id = R.id.ivImagenProducto;
      // The declared type ShapeableImageView fixes the cast applied to the lookup result. A plain
      // ImageView under this id would throw ClassCastException rather than being reported as
      // missing.
      ShapeableImageView ivImagenProducto = ViewBindings.findChildViewById(rootView, id);
      if (ivImagenProducto == null) {
        break missingId;
      }

      id = R.id.lottieCheck;
      // The Lottie view is required like every other field. A layout variant without lottieCheck
      // makes bind throw even if the rest of the item is complete.
      LottieAnimationView lottieCheck = ViewBindings.findChildViewById(rootView, id);
      if (lottieCheck == null) {
        break missingId;
      }

      id = R.id.swipeBackground;
      // swipeBackground is looked up as a LinearLayout. A view with this id of another container
      // type fails with ClassCastException.
      LinearLayout swipeBackground = ViewBindings.findChildViewById(rootView, id);
      if (swipeBackground == null) {
        break missingId;
      }

      id = R.id.tvAccionListo;
      TextView tvAccionListo = ViewBindings.findChildViewById(rootView, id);
      if (tvAccionListo == null) {
        break missingId;
      }

      id = R.id.tvCantidadProducto;
      TextView tvCantidadProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvCantidadProducto == null) {
        break missingId;
      }

      id = R.id.tvDescripcionProducto;
      TextView tvDescripcionProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvDescripcionProducto == null) {
        break missingId;
      }

      id = R.id.tvEstadoProducto;
      TextView tvEstadoProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoProducto == null) {
        break missingId;
      }

      id = R.id.tvNombreProducto;
      TextView tvNombreProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvNombreProducto == null) {
        break missingId;
      }

      id = R.id.tvSubtotalProducto;
      // This is the eleventh and last lookup. A null here is reported as tvSubtotalProducto only
      // if all ten earlier lookups succeeded.
      TextView tvSubtotalProducto = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtotalProducto == null) {
        break missingId;
      }

      // The FrameLayout cast happens after every child is found. A root of a different type
      // therefore fails here with ClassCastException, not with the missing-view message.
      return new ItemProductoComandaBinding((FrameLayout) rootView, cardProducto, ivFlechaSwipe,
          ivImagenProducto, lottieCheck, swipeBackground, tvAccionListo, tvCantidadProducto,
          tvDescripcionProducto, tvEstadoProducto, tvNombreProducto, tvSubtotalProducto);
    }
    // This line is reached only by a break. For example, if tvAccionListo and tvEstadoProducto are
    // both missing, id stops at tvAccionListo, and only that name appears in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
