/*
 * Wraps one inflated item_membresia_plan layout and exposes its CardView root and three TextViews
 * as final fields. Either inflate overload builds the view tree and passes it to bind, which looks
 * up each child by id and constructs the binding. A view inflated elsewhere can also be passed
 * straight to bind. If a required child is absent, bind throws a NullPointerException naming that
 * id, so a returned binding never holds a null field.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class ItemMembresiaPlanBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardPlan;

  @NonNull
  public final TextView tvDuracionPlan;

  @NonNull
  public final TextView tvNombrePlan;

  @NonNull
  public final TextView tvPrecioPlan;

  private ItemMembresiaPlanBinding(@NonNull CardView rootView, @NonNull CardView cardPlan,
      @NonNull TextView tvDuracionPlan, @NonNull TextView tvNombrePlan,
      @NonNull TextView tvPrecioPlan) {
    this.rootView = rootView;
    this.cardPlan = cardPlan;
    this.tvDuracionPlan = tvDuracionPlan;
    this.tvNombrePlan = tvNombrePlan;
    this.tvPrecioPlan = tvPrecioPlan;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMembresiaPlanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMembresiaPlanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach forced to false. This lets the inflater build layout params
    // from parent while still returning the inflated root rather than parent. Attaching is then
    // done by hand, so when attachToParent is true the parent must be non-null or addView fails
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.item_membresia_plan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMembresiaPlanBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so a missing child can be reported by name.
    int id;
    missingId: {
      // The root itself is cast and reused as cardPlan, so cardPlan and rootView are the same
      // object. A root that is not a CardView fails here with ClassCastException.
      CardView cardPlan = (CardView) rootView;

      id = R.id.tvDuracionPlan;
      TextView tvDuracionPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvDuracionPlan == null) {
        break missingId;
      }

      id = R.id.tvNombrePlan;
      TextView tvNombrePlan = ViewBindings.findChildViewById(rootView, id);
      if (tvNombrePlan == null) {
        break missingId;
      }

      id = R.id.tvPrecioPlan;
      TextView tvPrecioPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvPrecioPlan == null) {
        break missingId;
      }

      return new ItemMembresiaPlanBinding((CardView) rootView, cardPlan, tvDuracionPlan,
          tvNombrePlan, tvPrecioPlan);
    }
    // This line is reached only through a break, so id holds the first lookup that failed. For
    // example, if tvDuracionPlan is found but tvNombrePlan is not, the message ends in a name of
    // the form package:id/tvNombrePlan.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
