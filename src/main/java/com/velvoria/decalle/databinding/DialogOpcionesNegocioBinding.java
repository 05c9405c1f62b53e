/*
 * Binds the dialog_opciones_negocio layout: a LinearLayout root with three MaterialButtons, a
 * TextInputEditText, a TextInputLayout, a RecyclerView and a TextView. Both inflate overloads end
 * in bind, the only route to the private constructor. bind checks all seven ids in a fixed order
 * and throws on the first one not found, so callers never receive a binding with a missing view.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.velvoria.decalle.R;

public final class DialogOpcionesNegocioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCrearNegocioDialog;

  @NonNull
  public final MaterialButton btnElegirNegocioDialog;

  @NonNull
  public final MaterialButton btnVolverLista;

  /**
   * etBuscarNegocio and tilBuscarNegocio are each found by their own id under the root, as two
   * separate lookups in bind.
   */
  @NonNull
  public final TextInputEditText etBuscarNegocio;

  @NonNull
  public final RecyclerView rvNegocios;

  @NonNull
  public final TextInputLayout tilBuscarNegocio;

  @NonNull
  public final TextView tvInfoDialog;

  /**
   * Private; only bind calls it, after all seven lookups return non-null views.
   */
  private DialogOpcionesNegocioBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCrearNegocioDialog,
      @NonNull MaterialButton btnElegirNegocioDialog, @NonNull MaterialButton btnVolverLista,
      @NonNull TextInputEditText etBuscarNegocio, @NonNull RecyclerView rvNegocios,
      @NonNull TextInputLayout tilBuscarNegocio, @NonNull TextView tvInfoDialog) {
    this.rootView = rootView;
    this.btnCrearNegocioDialog = btnCrearNegocioDialog;
    this.btnElegirNegocioDialog = btnElegirNegocioDialog;
    this.btnVolverLista = btnVolverLista;
    this.etBuscarNegocio = etBuscarNegocio;
    this.rvNegocios = rvNegocios;
    this.tilBuscarNegocio = tilBuscarNegocio;
    this.tvInfoDialog = tvInfoDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false), which leaves the root detached and without
   * parent layout params.
   */
  @NonNull
  public static DialogOpcionesNegocioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOpcionesNegocioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the layout root for bind. Attaching is done
    // separately below and dereferences parent, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_opciones_negocio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOpcionesNegocioBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup so that, when a lookup returns null and breaks out, the
    // code after this block can name the missing view. For example, a missing rvNegocios leaves id
    // at R.id.rvNegocios, and tilBuscarNegocio and tvInfoDialog are not searched.
    missingId: {
      id = R.id.btnCrearNegocioDialog;
      MaterialButton btnCrearNegocioDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnCrearNegocioDialog == null) {
        break missingId;
      }

      id = R.id.btnElegirNegocioDialog;
      MaterialButton btnElegirNegocioDialog = ViewBindings.findChildViewById(rootView, id);
      if (btnElegirNegocioDialog == null) {
        break missingId;
      }

      id = R.id.btnVolverLista;
      MaterialButton btnVolverLista = ViewBindings.findChildViewById(rootView, id);
      if (btnVolverLista == null) {
        break missingId;
      }

      id = R.id.etBuscarNegocio;
      TextInputEditText etBuscarNegocio = ViewBindings.findChildViewById(rootView, id);
      if (etBuscarNegocio == null) {
        break missingId;
      }

      id = R.id.rvNegocios;
      RecyclerView rvNegocios = ViewBindings.findChildViewById(rootView, id);
      if (rvNegocios == null) {
        break missingId;
      }

      id = R.id.tilBuscarNegocio;
      TextInputLayout tilBuscarNegocio = ViewBindings.findChildViewById(rootView, id);
      if (tilBuscarNegocio == null) {
        break missingId;
      }

      id = R.id.tvInfoDialog;
      TextView tvInfoDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvInfoDialog == null) {
        break missingId;
      }

      // Throws ClassCastException unless the layout's root element is a LinearLayout.
      return new DialogOpcionesNegocioBinding((LinearLayout) rootView, btnCrearNegocioDialog,
          btnElegirNegocioDialog, btnVolverLista, etBuscarNegocio, rvNegocios, tilBuscarNegocio,
          tvInfoDialog);
    }
    // Resolves the numeric id to its resource name, so the NullPointerException message identifies
    // the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
