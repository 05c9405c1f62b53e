/*
 * Gives typed access to the six views of the dialog_credenciales layout: one button, two text
 * fields, their two input layouts and a MaterialTextView. inflate creates the views and hands the
 * root to bind, and bind verifies that each one exists before the private constructor stores them.
 * A layout missing any of the six makes bind throw and yields no instance.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;
import com.velvoria.decalle.R;

public final class DialogCredencialesBinding implements ViewBinding {
  /**
   * The root is held as a ConstraintLayout because bind casts the given view to that type. getRoot
   * returns it for placing in a dialog or parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnEntrar;

  @NonNull
  public final TextInputEditText etPass;

  @NonNull
  public final TextInputEditText etUser;

  @NonNull
  public final TextInputLayout tilPass;

  @NonNull
  public final TextInputLayout tilUser;

  @NonNull
  public final MaterialTextView tvError;

  /**
   * Private, so every instance goes through the null checks in bind.
   */
  private DialogCredencialesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnEntrar, @NonNull TextInputEditText etPass,
      @NonNull TextInputEditText etUser, @NonNull TextInputLayout tilPass,
      @NonNull TextInputLayout tilUser, @NonNull MaterialTextView tvError) {
    this.rootView = rootView;
    this.btnEntrar = btnEntrar;
    this.etPass = etPass;
    this.etUser = etUser;
    this.tilPass = tilPass;
    this.tilUser = tilUser;
    this.tvError = tvError;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent or attaching; the caller is responsible for adding getRoot() to a
   * view hierarchy.
   */
  @NonNull
  public static DialogCredencialesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCredencialesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the root returned is the layout's root, not the parent. The parent, if
    // any, only supplies layout parameters here.
    View root = inflater.inflate(R.layout.dialog_credenciales, parent, false);
    // Requires a non-null parent when attaching, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCredencialesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The label block exits early on the first null lookup with id still set to that view's id.
    // Lookups run in the order written, so the first missing one is the one reported.
    missingId: {
      id = R.id.btnEntrar;
      MaterialButton btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.etPass;
      TextInputEditText etPass = ViewBindings.findChildViewById(rootView, id);
      if (etPass == null) {
        break missingId;
      }

      id = R.id.etUser;
      TextInputEditText etUser = ViewBindings.findChildViewById(rootView, id);
      if (etUser == null) {
        break missingId;
      }

      id = R.id.tilPass;
      TextInputLayout tilPass = ViewBindings.findChildViewById(rootView, id);
      if (tilPass == null) {
        break missingId;
      }

      id = R.id.tilUser;
      TextInputLayout tilUser = ViewBindings.findChildViewById(rootView, id);
      if (tilUser == null) {
        break missingId;
      }

      id = R.id.tvError;
      MaterialTextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // Reached only when all six views were found. A root of another type than ConstraintLayout
      // throws ClassCastException here.
      return new DialogCredencialesBinding((ConstraintLayout) rootView, btnEntrar, etPass, etUser,
          tilPass, tilUser, tvError);
    }
    // The exception carries the full resource name, for example
    // "com.velvoria.decalle:id/tvError".
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the @NonNull result of bind truthful; no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
