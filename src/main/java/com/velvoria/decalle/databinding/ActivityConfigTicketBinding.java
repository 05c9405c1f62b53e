/*
 * Inflates or wraps the activity_config_ticket layout and resolves fourteen descendant views into
 * typed public fields alongside the ConstraintLayout root. These include a Lottie animation view
 * and a plain View field named progressOverlay. inflate delegates to bind, which looks up each id
 * in a fixed order and either builds the instance or throws, naming the first id it could not
 * find. Because the constructor is private and called only from bind, every field of a live
 * instance is non-null.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.velvoria.decalle.R;

public final class ActivityConfigTicketBinding implements ViewBinding {
  /**
   * The root of the inflated layout, the same object bind was given. It is held as a
   * ConstraintLayout because bind casts it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton btnEliminarLogo;

  @NonNull
  public final MaterialButton btnGuardar;

  @NonNull
  public final MaterialButton btnSubirLogo;

  @NonNull
  public final TextInputEditText etDireccion;

  @NonNull
  public final TextInputEditText etMensajeFinal;

  @NonNull
  public final TextInputEditText etQrUrl;

  @NonNull
  public final TextInputEditText etRut;

  @NonNull
  public final TextInputEditText etTelefono;

  @NonNull
  public final TextInputEditText etTitulo;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  /**
   * Typed only as View, so its lookup succeeds whatever widget class the layout uses for this id.
   */
  @NonNull
  public final View progressOverlay;

  @NonNull
  public final ScrollView scrollViewConfig;

  @NonNull
  public final TextView tvProgress;

  /**
   * Reached only from bind, once all fourteen lookups have returned non-null views.
   */
  private ActivityConfigTicketBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton btnEliminarLogo, @NonNull MaterialButton btnGuardar,
      @NonNull MaterialButton btnSubirLogo, @NonNull TextInputEditText etDireccion,
      @NonNull TextInputEditText etMensajeFinal, @NonNull TextInputEditText etQrUrl,
      @NonNull TextInputEditText etRut, @NonNull TextInputEditText etTelefono,
      @NonNull TextInputEditText etTitulo, @NonNull ImageView ivLogo,
      @NonNull LottieAnimationView lottieAnimation, @NonNull View progressOverlay,
      @NonNull ScrollView scrollViewConfig, @NonNull TextView tvProgress) {
    this.rootView = rootView;
    this.btnEliminarLogo = btnEliminarLogo;
    this.btnGuardar = btnGuardar;
    this.btnSubirLogo = btnSubirLogo;
    this.etDireccion = etDireccion;
    this.etMensajeFinal = etMensajeFinal;
    this.etQrUrl = etQrUrl;
    this.etRut = etRut;
    this.etTelefono = etTelefono;
    this.etTitulo = etTitulo;
    this.ivLogo = ivLogo;
    this.lottieAnimation = lottieAnimation;
    this.progressOverlay = progressOverlay;
    this.scrollViewConfig = scrollViewConfig;
    this.tvProgress = tvProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent; the root is left detached and without container LayoutParams.
   */
  @NonNull
  public static ActivityConfigTicketBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigTicketBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root. The parent only shapes the root's
    // LayoutParams, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.activity_config_ticket, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after the optional attach, so a missing view throws with the root already
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityConfigTicketBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A null from any lookup leaves this block through break and skips the return. The code after
    // the block then reports id, which still names the view that failed.
    missingId: {
      id = R.id.btnEliminarLogo;
      // Only descendants of rootView are searched, never rootView itself. A view of the wrong
      // class fails with ClassCastException on assignment rather than taking the null path.
      MaterialButton btnEliminarLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnEliminarLogo == null) {
        break missingId;
      }

      id = R.id.btnGuardar;
      MaterialButton btnGuardar = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardar == null) {
        break missingId;
      }

      id = R.id.btnSubirLogo;
      MaterialButton btnSubirLogo = ViewBindings.findChildViewById(rootView, id);
      if (btnSubirLogo == null) {
        break missingId;
      }

      id = R.id.etDireccion;
      TextInputEditText etDireccion = ViewBindings.findChildViewById(rootView, id);
      if (etDireccion == null) {
        break missingId;
      }

      id = R.id.etMensajeFinal;
      TextInputEditText etMensajeFinal = ViewBindings.findChildViewById(rootView, id);
      if (etMensajeFinal == null) {
        break missingId;
      }

      id = R.id.etQrUrl;
      TextInputEditText etQrUrl = ViewBindings.findChildViewById(rootView, id);
      if (etQrUrl == null) {
        break missingId;
      }

      id = R.id.etRut;
      TextInputEditText etRut = ViewBindings.findChildViewById(rootView, id);
      if (etRut == null) {
        break missingId;
      }

      id = R.id.etTelefono;
      TextInputEditText etTelefono = ViewBindings.findChildViewById(rootView, id);
      if (etTelefono == null) {
        break missingId;
      }

      id = R.id.etTitulo;
      TextInputEditText etTitulo = ViewBindings.findChildViewById(rootView, id);
      if (etTitulo == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.lottieAnimation;
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.progressOverlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }

      id = R.id.scrollViewConfig;
      ScrollView scrollViewConfig = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewConfig == null) {
        break missingId;
      }

      id = R.id.tvProgress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout. Otherwise ClassCastException
      // is thrown after every lookup has succeeded.
      return new ActivityConfigTicketBinding((ConstraintLayout) rootView, btnEliminarLogo,
          btnGuardar, btnSubirLogo, etDireccion, etMensajeFinal, etQrUrl, etRut, etTelefono,
          etTitulo, ivLogo, lottieAnimation, progressOverlay, scrollViewConfig, tvProgress);
    }
    // For example, if lottieAnimation is the first absent id, the ten checks above it pass and id
    // holds R.id.lottieAnimation. The message then ends with its resource name in the
    // package:id/lottieAnimation form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
