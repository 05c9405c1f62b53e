/*
 * Binds the views of the fragment_totales_comandas layout to typed final fields, so callers can
 * reach them without their own lookups. Either inflate overload creates the view tree and hands
 * its root to bind. bind looks up each child by id, rejects the layout as soon as a required view
 * is absent, and passes all the found views to the private constructor. After a successful bind
 * the two bar charts may be null and every other field is non-null. getRoot returns the same root
 * view that bind received.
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

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

public final class FragmentTotalesComandasBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * bind stores whatever the lookup returned here, null included, so code that uses either chart
   * has to check for null first.
   */
  @Nullable
  public final BarChart barChartTopProductos;

  @Nullable
  public final BarChart barChartVentasMes;

  @NonNull
  public final MaterialButton btnAgruparPorMes;

  @NonNull
  public final MaterialButton btnBuscarPorFecha;

  @NonNull
  public final MaterialButton btnBuscarPorMes;

  @NonNull
  public final MaterialButton btnGuardarTotales;

  @NonNull
  public final MaterialCardView btnImprimirCaja;

  @NonNull
  public final LinearLayout layoutBusquedaTotales;

  @NonNull
  public final RecyclerView rvMeseros;

  @NonNull
  public final RecyclerView rvTotalesGuardados;

  @NonNull
  public final TextView tvTotalDebito;

  @NonNull
  public final TextView tvTotalEfectivo;

  @NonNull
  public final TextView tvTotalGeneral;

  @NonNull
  public final TextView tvTotalTransferencia;

  private FragmentTotalesComandasBinding(@NonNull View rootView,
      @Nullable BarChart barChartTopProductos, @Nullable BarChart barChartVentasMes,
      @NonNull MaterialButton btnAgruparPorMes, @NonNull MaterialButton btnBuscarPorFecha,
      @NonNull MaterialButton btnBuscarPorMes, @NonNull MaterialButton btnGuardarTotales,
      @NonNull MaterialCardView btnImprimirCaja, @NonNull LinearLayout layoutBusquedaTotales,
      @NonNull RecyclerView rvMeseros, @NonNull RecyclerView rvTotalesGuardados,
      @NonNull TextView tvTotalDebito, @NonNull TextView tvTotalEfectivo,
      @NonNull TextView tvTotalGeneral, @NonNull TextView tvTotalTransferencia) {
    this.rootView = rootView;
    this.barChartTopProductos = barChartTopProductos;
    this.barChartVentasMes = barChartVentasMes;
    this.btnAgruparPorMes = btnAgruparPorMes;
    this.btnBuscarPorFecha = btnBuscarPorFecha;
    this.btnBuscarPorMes = btnBuscarPorMes;
    this.btnGuardarTotales = btnGuardarTotales;
    this.btnImprimirCaja = btnImprimirCaja;
    this.layoutBusquedaTotales = layoutBusquedaTotales;
    this.rvMeseros = rvMeseros;
    this.rvTotalesGuardados = rvTotalesGuardados;
    this.tvTotalDebito = tvTotalDebito;
    this.tvTotalEfectivo = tvTotalEfectivo;
    this.tvTotalGeneral = tvTotalGeneral;
    this.tvTotalTransferencia = tvTotalTransferencia;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTotalesComandasBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is left unattached and no parent supplies layout params
    // for it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTotalesComandasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false, but still passes the parent so the root gets
    // layout params from it. Attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_totales_comandas, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTotalesComandasBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each required lookup sets id before searching. When a view is missing, the break therefore
    // leaves id naming that view, and the code after the block reports it.
    missingId: {
      // The charts are optional and may be absent from the layout.
      id = R.id.barChartTopProductos;
      // Neither chart lookup is followed by a null check, so an absent chart never reaches the
      // exception path.
      BarChart barChartTopProductos = ViewBindings.findChildViewById(rootView, id);

      id = R.id.barChartVentasMes;
      BarChart barChartVentasMes = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btnAgruparPorMes;
      // From here on, the first missing view stops all further lookups. For example, if
      // btnBuscarPorFecha is absent, id holds R.id.btnBuscarPorFecha at its break, and the later
      // views are never searched.
      MaterialButton btnAgruparPorMes = ViewBindings.findChildViewById(rootView, id);
      if (btnAgruparPorMes == null) {
        break missingId;
      }

      id = R.id.btnBuscarPorFecha;
      MaterialButton btnBuscarPorFecha = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscarPorFecha == null) {
        break missingId;
      }

      id = R.id.btnBuscarPorMes;
      MaterialButton btnBuscarPorMes = ViewBindings.findChildViewById(rootView, id);
      if (btnBuscarPorMes == null) {
        break missingId;
      }

      id = R.id.btnGuardarTotales;
      MaterialButton btnGuardarTotales = ViewBindings.findChildViewById(rootView, id);
      if (btnGuardarTotales == null) {
        break missingId;
      }

      id = R.id.btnImprimirCaja;
      MaterialCardView btnImprimirCaja = ViewBindings.findChildViewById(rootView, id);
      if (btnImprimirCaja == null) {
        break missingId;
      }

      id = R.id.layoutBusquedaTotales;
      LinearLayout layoutBusquedaTotales = ViewBindings.findChildViewById(rootView, id);
      if (layoutBusquedaTotales == null) {
        break missingId;
      }

      id = R.id.rvMeseros;
      RecyclerView rvMeseros = ViewBindings.findChildViewById(rootView, id);
      if (rvMeseros == null) {
        break missingId;
      }

      id = R.id.rvTotalesGuardados;
      RecyclerView rvTotalesGuardados = ViewBindings.findChildViewById(rootView, id);
      if (rvTotalesGuardados == null) {
        break missingId;
      }

      id = R.id.tvTotalDebito;
      TextView tvTotalDebito = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDebito == null) {
        break missingId;
      }

      id = R.id.tvTotalEfectivo;
      TextView tvTotalEfectivo = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalEfectivo == null) {
        break missingId;
      }

      id = R.id.tvTotalGeneral;
      TextView tvTotalGeneral = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalGeneral == null) {
        break missingId;
      }

      id = R.id.tvTotalTransferencia;
      TextView tvTotalTransferencia = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTransferencia == null) {
        break missingId;
      }

      // Reached only when all twelve required lookups returned a view.
      return new FragmentTotalesComandasBinding(rootView, barChartTopProductos, barChartVentasMes,
          btnAgruparPorMes, btnBuscarPorFecha, btnBuscarPorMes, btnGuardarTotales,
          btnImprimirCaja, layoutBusquedaTotales, rvMeseros, rvTotalesGuardados, tvTotalDebito,
          tvTotalEfectivo, tvTotalGeneral, tvTotalTransferencia);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message. The method throws NullPointerException rather than returning a partly filled
    // binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
