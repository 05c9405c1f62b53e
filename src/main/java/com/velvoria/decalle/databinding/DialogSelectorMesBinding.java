/*
 * Binds the dialog_selector_mes layout, a LinearLayout root holding two NumberPickers that bind
 * looks up by id. No picker range, value or listener is set here; the binding only hands out the
 * views. A layout lacking either picker makes bind throw with that picker's resource name.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

public final class DialogSelectorMesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker pickerAnio;

  @NonNull
  public final NumberPicker pickerMes;

  /**
   * Private, so bind is the sole way to get an instance, and it calls this only after both pickers
   * were found.
   */
  private DialogSelectorMesBinding(@NonNull LinearLayout rootView,
      @NonNull NumberPicker pickerAnio, @NonNull NumberPicker pickerMes) {
    this.rootView = rootView;
    this.pickerAnio = pickerAnio;
    this.pickerMes = pickerMes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectorMesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the caller must place the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectorMesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params because attach is false. addView attaches afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_selector_mes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectorMesBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.pickerAnio;
      NumberPicker pickerAnio = ViewBindings.findChildViewById(rootView, id);
      if (pickerAnio == null) {
        break missingId;
      }

      // Example: if pickerAnio is found but pickerMes is absent, id holds R.id.pickerMes at the
      // break, and the message names pickerMes.
      id = R.id.pickerMes;
      NumberPicker pickerMes = ViewBindings.findChildViewById(rootView, id);
      if (pickerMes == null) {
        break missingId;
      }

      // The root must be a LinearLayout or this cast throws ClassCastException.
      return new DialogSelectorMesBinding((LinearLayout) rootView, pickerAnio, pickerMes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
