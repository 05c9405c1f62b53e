/*
 * Holds typed references to the twelve views of the dialog_custom layout: three MaterialButtons,
 * an ImageView, a LinearLayout of buttons, two TextViews, a search field with its input layout, a
 * ListView, and two ConstraintLayout helpers, a Barrier and a Guideline. inflate creates the tree
 * from the layout and passes its root to bind. bind checks each view in turn, then calls the
 * private constructor, so every field of a built instance is set. A layout lacking any of the
 * twelve ids makes bind throw, naming the first one it could not find.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;

public final class DialogCustomBinding implements ViewBinding {
  /**
   * The root is stored as a ConstraintLayout, the type bind casts the given view to, and getRoot
   * returns it so callers can add or display it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout helper rather than a visible widget, yet bind still requires it; removing
   * it from the layout breaks bind.
   */
  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final MaterialButton btnAccept;

  @NonNull
  public final MaterialButton btnCancel;

  /**
   * Typed as ImageView, not as a button class, so only ImageView and View methods are available on
   * it.
   */
  @NonNull
  public final ImageView btnCerrar;

  @NonNull
  public final MaterialButton btnOpcional;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextInputEditText etBuscar;

  /**
   * Like barrierBottom, a positioning helper that bind treats as required as any visible view.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ListView listViewDialog;

  @NonNull
  public final TextInputLayout tilBuscar;

  /**
   * Private, so instances are created only by bind after all twelve views were found.
   */
  private DialogCustomBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrierBottom,
      @NonNull MaterialButton btnAccept, @NonNull MaterialButton btnCancel,
      @NonNull ImageView btnCerrar, @NonNull MaterialButton btnOpcional,
      @NonNull LinearLayout buttonLayout, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle, @NonNull TextInputEditText etBuscar,
      @NonNull Guideline guideline, @NonNull ListView listViewDialog,
      @NonNull TextInputLayout tilBuscar) {
    this.rootView = rootView;
    this.barrierBottom = barrierBottom;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.btnCerrar = btnCerrar;
    this.btnOpcional = btnOpcional;
    this.buttonLayout = buttonLayout;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
    this.etBuscar = etBuscar;
    this.guideline = guideline;
    this.listViewDialog = listViewDialog;
    this.tilBuscar = tilBuscar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and does not attach; the caller adds getRoot() wherever the dialog
   * content goes.
   */
  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout's root, which bind needs, instead of the parent. A
    // non-null parent still provides layout parameters for that root.
    View root = inflater.inflate(R.layout.dialog_custom, parent, false);
    // attachToParent true with a null parent fails, because addView is called on parent without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCustomBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every step stores the id before searching, so a null result leaves id naming the missing
    // view when the break exits the block. The order of the steps decides which view is reported
    // when several are absent.
    missingId: {
      id = R.id.barrierBottom;
      Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierBottom == null) {
        break missingId;
      }

      id = R.id.btnAccept;
      MaterialButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      MaterialButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnCerrar;
      ImageView btnCerrar = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrar == null) {
        break missingId;
      }

      id = R.id.btnOpcional;
      MaterialButton btnOpcional = ViewBindings.findChildViewById(rootView, id);
      if (btnOpcional == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.etBuscar;
      TextInputEditText etBuscar = ViewBindings.findChildViewById(rootView, id);
      if (etBuscar == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.listViewDialog;
      ListView listViewDialog = ViewBindings.findChildViewById(rootView, id);
      if (listViewDialog == null) {
        break missingId;
      }

      id = R.id.tilBuscar;
      TextInputLayout tilBuscar = ViewBindings.findChildViewById(rootView, id);
      if (tilBuscar == null) {
        break missingId;
      }

      // Reached only after all twelve lookups returned views. If the root given to bind is not a
      // ConstraintLayout, the cast throws ClassCastException instead of the missing-view message.
      return new DialogCustomBinding((ConstraintLayout) rootView, barrierBottom, btnAccept,
          btnCancel, btnCerrar, btnOpcional, buttonLayout, dialogMessage, dialogTitle, etBuscar,
          guideline, listViewDialog, tilBuscar);
    }
    // For a missing search field the message ends with "com.velvoria.decalle:id/etBuscar".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so bind's @NonNull result holds for every returned
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
