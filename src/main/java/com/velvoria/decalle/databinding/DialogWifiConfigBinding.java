/*
 * Wraps the dialog_wifi_config layout in a typed holder: two MaterialButtons, two
 * TextInputEditText fields, a progress bar and two status texts under a LinearLayout root. Both
 * inflate overloads end in bind, which looks up all seven views under the root in field order and
 * throws a NullPointerException naming the first one it cannot find. The private constructor is
 * reached only when every lookup succeeds, so a built instance never holds a null view field.
 */
package com.velvoria.decalle.databinding;

import androidx.viewbinding.ViewBindings;

import com.velvoria.decalle.R;

/**
 * Binding para la vista dialog_wifi_config.
 * Contiene los elementos UI y la configuración de ViewBinding para la vista.
 */
public final class DialogWifiConfigBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final android.widget.LinearLayout rootView;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnScan;

  @androidx.annotation.NonNull
  public final com.google.android.material.button.MaterialButton btnTestConnection;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputEditText etIpAddress;

  @androidx.annotation.NonNull
  public final com.google.android.material.textfield.TextInputEditText etPort;

  @androidx.annotation.NonNull
  public final android.widget.ProgressBar progressBar;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvConnectionStatus;

  @androidx.annotation.NonNull
  public final android.widget.TextView tvFoundPrinters;

  private DialogWifiConfigBinding(@androidx.annotation.NonNull android.widget.LinearLayout rootView,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnScan,
      @androidx.annotation.NonNull com.google.android.material.button.MaterialButton btnTestConnection,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputEditText etIpAddress,
      @androidx.annotation.NonNull com.google.android.material.textfield.TextInputEditText etPort,
      @androidx.annotation.NonNull android.widget.ProgressBar progressBar,
      @androidx.annotation.NonNull android.widget.TextView tvConnectionStatus,
      @androidx.annotation.NonNull android.widget.TextView tvFoundPrinters) {
    this.rootView = rootView;
    this.btnScan = btnScan;
    this.btnTestConnection = btnTestConnection;
    this.etIpAddress = etIpAddress;
    this.etPort = etPort;
    this.progressBar = progressBar;
    this.tvConnectionStatus = tvConnectionStatus;
    this.tvFoundPrinters = tvFoundPrinters;
  }

  @Override
  @androidx.annotation.NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @androidx.annotation.NonNull
  public static DialogWifiConfigBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater
  ) {
    // Delegates with a null parent and attachToParent false, so the root is returned detached and
    // without parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static DialogWifiConfigBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater,
      @androidx.annotation.Nullable android.view.ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the returned view is the layout root passed to
    // bind, not the parent.
    android.view.View root = inflater.inflate(R.layout.dialog_wifi_config, parent, false);
    if (attachToParent) {
      // Attaching happens here instead of in the inflater; with attachToParent true the parent
      // must be non-null, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static DialogWifiConfigBinding bind(@androidx.annotation.NonNull android.view.View rootView) {
    int id;
    // id is updated before every lookup, so after a break it holds the ID of the missing view;
    // e.g. if btnScan is found but btnTestConnection is not, the exception names
    // btnTestConnection's resource.
    missingId: {
      id = R.id.btnScan;
      com.google.android.material.button.MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnTestConnection;
      com.google.android.material.button.MaterialButton btnTestConnection = ViewBindings.findChildViewById(rootView, id);
      if (btnTestConnection == null) {
        break missingId;
      }

      id = R.id.etIpAddress;
      com.google.android.material.textfield.TextInputEditText etIpAddress = ViewBindings.findChildViewById(rootView, id);
      if (etIpAddress == null) {
        break missingId;
      }

      id = R.id.etPort;
      com.google.android.material.textfield.TextInputEditText etPort = ViewBindings.findChildViewById(rootView, id);
      if (etPort == null) {
        break missingId;
      }

      id = R.id.progressBar;
      android.widget.ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tvConnectionStatus;
      android.widget.TextView tvConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionStatus == null) {
        break missingId;
      }

      id = R.id.tvFoundPrinters;
      android.widget.TextView tvFoundPrinters = ViewBindings.findChildViewById(rootView, id);
      if (tvFoundPrinters == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; a different root type throws
      // ClassCastException here.
      return new DialogWifiConfigBinding((android.widget.LinearLayout) rootView, btnScan, btnTestConnection,
          etIpAddress, etPort, progressBar, tvConnectionStatus, tvFoundPrinters);
    }
    // getResourceName yields the full resource name of the missing ID, which is appended to the
    // message of the NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
