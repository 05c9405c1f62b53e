/*
 * Binds the dialog_update layout, a LinearLayout root holding three Buttons, a Lottie animation
 * view and two TextViews. Either inflate overload inflates the layout and passes the root to bind.
 * bind resolves the six children by id in order and throws a NullPointerException naming the first
 * one it cannot find. The fields are final, so a binding refers to one tree for its whole life.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.velvoria.decalle.R;

public final class DialogUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnActualizar;

  @NonNull
  public final Button btnDespues;

  @NonNull
  public final Button btnIgnorar;

  /**
   * Typed as the Lottie library's view, so the layout must declare that class under this id or
   * bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView lottieUpdate;

  @NonNull
  public final TextView txtMensaje;

  @NonNull
  public final TextView txtVersion;

  /**
   * Private, so bind is the only creator, and it calls this only after all six views were found.
   */
  private DialogUpdateBinding(@NonNull LinearLayout rootView, @NonNull Button btnActualizar,
      @NonNull Button btnDespues, @NonNull Button btnIgnorar,
      @NonNull LottieAnimationView lottieUpdate, @NonNull TextView txtMensaje,
      @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnActualizar = btnActualizar;
    this.btnDespues = btnDespues;
    this.btnIgnorar = btnIgnorar;
    this.lottieUpdate = lottieUpdate;
    this.txtMensaje = txtMensaje;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching while parent still lends layout params. addView then
    // attaches, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogUpdateBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btnActualizar;
      Button btnActualizar = ViewBindings.findChildViewById(rootView, id);
      if (btnActualizar == null) {
        break missingId;
      }

      id = R.id.btnDespues;
      Button btnDespues = ViewBindings.findChildViewById(rootView, id);
      if (btnDespues == null) {
        break missingId;
      }

      id = R.id.btnIgnorar;
      Button btnIgnorar = ViewBindings.findChildViewById(rootView, id);
      if (btnIgnorar == null) {
        break missingId;
      }

      id = R.id.lottieUpdate;
      // The lookup result is cast to LottieAnimationView on assignment, so a plain view under this
      // id throws ClassCastException before the null check.
      LottieAnimationView lottieUpdate = ViewBindings.findChildViewById(rootView, id);
      if (lottieUpdate == null) {
        break missingId;
      }

      id = R.id.txtMensaje;
      TextView txtMensaje = ViewBindings.findChildViewById(rootView, id);
      if (txtMensaje == null) {
        break missingId;
      }

      // Example: if every earlier view is present but txtVersion is not, id holds R.id.txtVersion
      // at the break, and the message names txtVersion.
      id = R.id.txtVersion;
      TextView txtVersion = ViewBindings.findChildViewById(rootView, id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root must be a LinearLayout; otherwise this cast throws ClassCastException.
      return new DialogUpdateBinding((LinearLayout) rootView, btnActualizar, btnDespues, btnIgnorar,
          lottieUpdate, txtMensaje, txtVersion);
    }
    // Only a break reaches here. The message carries the resource name of the id stored just
    // before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
