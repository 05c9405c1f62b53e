/*
 * Binds the login layout to typed fields: twenty-three views below a ScrollView root. These cover
 * the entry fields with their TextInputLayout wrappers, nine plain buttons, an image button, five
 * text views, an animated logo and a WavePatternView. inflate builds the tree and hands it to
 * bind, which looks up every child by id in a fixed order and throws on the first one missing, so
 * no field is ever null. Because lookups search only below the root, main and contentContainer are
 * nested ConstraintLayouts, separate from the ScrollView that getRoot returns.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;
import com.velvoria.decalle.WavePatternView;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * The ScrollView that bind receives and casts. getRoot returns it, and it is never one of the
   * looked-up children.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnCambiarClave;

  @NonNull
  public final Button btnCerrarSesionAdmin;

  @NonNull
  public final Button btnConfigTicket;

  @NonNull
  public final Button btnEntrar;

  @NonNull
  public final Button btnEntrarAdminNuevo;

  @NonNull
  public final Button btnModoAdmin;

  /**
   * Declared as ImageButton, unlike the other buttons. If the layout's view with this id is not an
   * ImageButton, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton btnQrCode;

  @NonNull
  public final Button btnUsuarioEliminar;

  @NonNull
  public final Button btnUsuarioNormal;

  @NonNull
  public final Button btnWeb;

  /**
   * Looked up by id below the root, so it is a ConstraintLayout nested inside the ScrollView
   * rather than the root itself.
   */
  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final TextInputEditText etPassword;

  @NonNull
  public final TextInputEditText etUsuario;

  @NonNull
  public final LottieAnimationView imgLogo;

  /**
   * Found by id like contentContainer. Both are required, and either one missing aborts bind.
   */
  @NonNull
  public final ConstraintLayout main;

  /**
   * The wrapper around the password field. It and etPassword are looked up separately, so both ids
   * must be present in the layout.
   */
  @NonNull
  public final TextInputLayout tilPassword;

  @NonNull
  public final TextInputLayout tilUsuario;

  @NonNull
  public final TextView tvBienvenida;

  @NonNull
  public final TextView tvCodigoNegocio;

  @NonNull
  public final TextView tvFooter;

  @NonNull
  public final TextView tvLocal;

  @NonNull
  public final TextView tvTitulo;

  /**
   * A view class from this app's own package. The layout must use exactly this type for the id, or
   * the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final WavePatternView wavePatternBottom;

  /**
   * Private, so instances come only from bind, after every view has passed its null check.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull Button btnCambiarClave,
      @NonNull Button btnCerrarSesionAdmin, @NonNull Button btnConfigTicket,
      @NonNull Button btnEntrar, @NonNull Button btnEntrarAdminNuevo, @NonNull Button btnModoAdmin,
      @NonNull ImageButton btnQrCode, @NonNull Button btnUsuarioEliminar,
      @NonNull Button btnUsuarioNormal, @NonNull Button btnWeb,
      @NonNull ConstraintLayout contentContainer, @NonNull TextInputEditText etPassword,
      @NonNull TextInputEditText etUsuario, @NonNull LottieAnimationView imgLogo,
      @NonNull ConstraintLayout main, @NonNull TextInputLayout tilPassword,
      @NonNull TextInputLayout tilUsuario, @NonNull TextView tvBienvenida,
      @NonNull TextView tvCodigoNegocio, @NonNull TextView tvFooter, @NonNull TextView tvLocal,
      @NonNull TextView tvTitulo, @NonNull WavePatternView wavePatternBottom) {
    this.rootView = rootView;
    this.btnCambiarClave = btnCambiarClave;
    this.btnCerrarSesionAdmin = btnCerrarSesionAdmin;
    this.btnConfigTicket = btnConfigTicket;
    this.btnEntrar = btnEntrar;
    this.btnEntrarAdminNuevo = btnEntrarAdminNuevo;
    this.btnModoAdmin = btnModoAdmin;
    this.btnQrCode = btnQrCode;
    this.btnUsuarioEliminar = btnUsuarioEliminar;
    this.btnUsuarioNormal = btnUsuarioNormal;
    this.btnWeb = btnWeb;
    this.contentContainer = contentContainer;
    this.etPassword = etPassword;
    this.etUsuario = etUsuario;
    this.imgLogo = imgLogo;
    this.main = main;
    this.tilPassword = tilPassword;
    this.tilUsuario = tilUsuario;
    this.tvBienvenida = tvBienvenida;
    this.tvCodigoNegocio = tvCodigoNegocio;
    this.tvFooter = tvFooter;
    this.tvLocal = tvLocal;
    this.tvTitulo = tvTitulo;
    this.wavePatternBottom = wavePatternBottom;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView, not main or contentContainer, so code that sets a content view from
    // this binding gets the whole scrollable tree.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only to build the root's layout params. attachToParent is
    // applied by hand below, and when it is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // Any missing view breaks out so its resource name can be reported.
    int id;
    // id is reassigned before each of the twenty-three lookups, so after a break it names the
    // first missing view in the order listed. If btnEntrar were the only view absent, the first
    // three buttons would be found and the message would name the btnEntrar resource.
    missingId: {
      id = R.id.btnCambiarClave;
      // findChildViewById walks the root's children and their descendants in child order and
      // returns the first match, never the root itself.
      Button btnCambiarClave = ViewBindings.findChildViewById(rootView, id);
      if (btnCambiarClave == null) {
        break missingId;
      }

      id = R.id.btnCerrarSesionAdmin;
      Button btnCerrarSesionAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnCerrarSesionAdmin == null) {
        break missingId;
      }

      id = R.id.btnConfigTicket;
      Button btnConfigTicket = ViewBindings.findChildViewById(rootView, id);
      if (btnConfigTicket == null) {
        break missingId;
      }

      id = R.id.btnEntrar;
      Button btnEntrar = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrar == null) {
        break missingId;
      }

      id = R.id.btnEntrarAdminNuevo;
      Button btnEntrarAdminNuevo = ViewBindings.findChildViewById(rootView, id);
      if (btnEntrarAdminNuevo == null) {
        break missingId;
      }

      id = R.id.btnModoAdmin;
      Button btnModoAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnModoAdmin == null) {
        break missingId;
      }

      id = R.id.btnQrCode;
      ImageButton btnQrCode = ViewBindings.findChildViewById(rootView, id);
      if (btnQrCode == null) {
        break missingId;
      }

      id = R.id.btnUsuarioEliminar;
      Button btnUsuarioEliminar = ViewBindings.findChildViewById(rootView, id);
      if (btnUsuarioEliminar == null) {
        break missingId;
      }

      id = R.id.btnUsuarioNormal;
      Button btnUsuarioNormal = ViewBindings.findChildViewById(rootView, id);
      if (btnUsuarioNormal == null) {
        break missingId;
      }

      id = R.id.btnWeb;
      Button btnWeb = ViewBindings.findChildViewById(rootView, id);
      if (btnWeb == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.etPassword;
      TextInputEditText etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.etUsuario;
      TextInputEditText etUsuario = ViewBindings.findChildViewById(rootView, id);
      if (etUsuario == null) {
        break missingId;
      }

      id = R.id.imgLogo;
      LottieAnimationView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      // Looked up like any child, so if the root ScrollView itself carried this id, the lookup
      // would still fail here, because the root is not searched.
      id = R.id.main;
      ConstraintLayout main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.tilPassword;
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, id);
      if (tilPassword == null) {
        break missingId;
      }

      id = R.id.tilUsuario;
      TextInputLayout tilUsuario = ViewBindings.findChildViewById(rootView, id);
      if (tilUsuario == null) {
        break missingId;
      }

      id = R.id.tvBienvenida;
      TextView tvBienvenida = ViewBindings.findChildViewById(rootView, id);
      if (tvBienvenida == null) {
        break missingId;
      }

      id = R.id.tvCodigoNegocio;
      TextView tvCodigoNegocio = ViewBindings.findChildViewById(rootView, id);
      if (tvCodigoNegocio == null) {
        break missingId;
      }

      id = R.id.tvFooter;
      TextView tvFooter = ViewBindings.findChildViewById(rootView, id);
      if (tvFooter == null) {
        break missingId;
      }

      id = R.id.tvLocal;
      TextView tvLocal = ViewBindings.findChildViewById(rootView, id);
      if (tvLocal == null) {
        break missingId;
      }

      id = R.id.tvTitulo;
      TextView tvTitulo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitulo == null) {
        break missingId;
      }

      id = R.id.wavePatternBottom;
      WavePatternView wavePatternBottom = ViewBindings.findChildViewById(rootView, id);
      if (wavePatternBottom == null) {
        break missingId;
      }

      // Many arguments share a type, nine of them Button, so a swapped position would still
      // compile. The order here must therefore match the constructor field for field. The
      // ScrollView cast throws ClassCastException if rootView is another type.
      return new ActivityLoginBinding((ScrollView) rootView, btnCambiarClave, btnCerrarSesionAdmin,
          btnConfigTicket, btnEntrar, btnEntrarAdminNuevo, btnModoAdmin, btnQrCode,
          btnUsuarioEliminar, btnUsuarioNormal, btnWeb, contentContainer, etPassword, etUsuario,
          imgLogo, main, tilPassword, tilUsuario, tvBienvenida, tvCodigoNegocio, tvFooter, tvLocal,
          tvTitulo, wavePatternBottom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the missing view by its full resource name from getResources, so it reads
    // as package, type and entry rather than a raw number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
