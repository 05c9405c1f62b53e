/*
 * Holds typed references to the views of the item_comanda layout, whose root is a CardView, so
 * callers use fields instead of repeated id lookups. An instance comes either from inflate, which
 * builds the layout with the given LayoutInflater and passes the new root to bind, or from bind
 * called directly on a view tree that already exists. bind finds every required child by its R.id.
 * It then either passes all of them to the private constructor or throws, naming the first one
 * that is absent. The instance holds nothing but these final references, so binding the same root
 * twice gives two objects over the same views.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.velvoria.decalle.R;

/**
 * Implementing ViewBinding lets code that handles any binding reach the root through getRoot
 * without knowing this class.
 */
public final class ItemComandaBinding implements ViewBinding {
  /**
   * The CardView the whole layout hangs from. It is kept private and returned by getRoot, and it
   * is the same object stored in cardViewComanda.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Each public field below is final and set once in the constructor. The constructor is private
   * and is reached only from bind after every lookup has returned non-null, so none of these
   * fields is null on a live instance.
   */
  @NonNull
  public final ImageView btnCompartirWhatsApp;

  @NonNull
  public final MaterialButton btnEntregado;

  /**
   * Like btnCompartirWhatsApp, this is typed as ImageView rather than MaterialButton, unlike the
   * other btn fields, so only ImageView and View methods are available on it without a cast.
   */
  @NonNull
  public final ImageView btnImprimir;

  @NonNull
  public final MaterialButton btnListo;

  @NonNull
  public final MaterialButton btnPagado;

  @NonNull
  public final MaterialButton btnPreparando;

  @NonNull
  public final MaterialButton btnPropina;

  /**
   * A MaterialCardView found among the root's descendants, which makes it a second card nested
   * inside the CardView root.
   */
  @NonNull
  public final MaterialCardView cardNota;

  /**
   * This is not looked up by id: bind stores the root itself here, so cardViewComanda and
   * getRoot() return the same object.
   */
  @NonNull
  public final CardView cardViewComanda;

  @NonNull
  public final CheckBox cbSeleccionarComanda;

  @NonNull
  public final LinearLayout layoutBotonesAccion;

  @NonNull
  public final LinearLayout layoutItemComanda;

  @NonNull
  public final LinearLayout layoutMiniaturas;

  @NonNull
  public final LinearLayout layoutProgresoBarra;

  @NonNull
  public final LinearLayout layoutProgresoCocina;

  @NonNull
  public final LinearLayout layoutTextos;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  /**
   * progressBarra and progressCocina sit beside tvProgressBarra and tvProgressCocina, but the
   * binding keeps no link between a bar and its text, so callers update each pair themselves.
   */
  @NonNull
  public final ProgressBar progressBarra;

  @NonNull
  public final ProgressBar progressCocina;

  @NonNull
  public final HorizontalScrollView scrollProductos;

  @NonNull
  public final TextView tvCanal;

  @NonNull
  public final TextView tvCliente;

  @NonNull
  public final TextView tvClienteMesa;

  @NonNull
  public final TextView tvEstadoBarra;

  @NonNull
  public final TextView tvEstadoCocina;

  @NonNull
  public final TextView tvEstadoComanda;

  @NonNull
  public final TextView tvFechaComanda;

  @NonNull
  public final TextView tvFechaEntrega;

  @NonNull
  public final TextView tvMesero;

  @NonNull
  public final TextView tvMetodoPago;

  @NonNull
  public final TextView tvNotaComanda;

  @NonNull
  public final TextView tvNumeroComanda;

  @NonNull
  public final TextView tvOrigen;

  @NonNull
  public final TextView tvProgressBarra;

  @NonNull
  public final TextView tvProgressCocina;

  @NonNull
  public final TextView tvTotalComanda;

  /**
   * Private, so instances come only from bind. The argument order must match the call at the end
   * of bind exactly. Many parameters share a type (sixteen TextViews, six LinearLayouts, five
   * MaterialButtons), so a swapped pair would still compile and quietly bind the wrong view.
   */
  private ItemComandaBinding(@NonNull CardView rootView, @NonNull ImageView btnCompartirWhatsApp,
      @NonNull MaterialButton btnEntregado, @NonNull ImageView btnImprimir,
      @NonNull MaterialButton btnListo, @NonNull MaterialButton btnPagado,
      @NonNull MaterialButton btnPreparando, @NonNull MaterialButton btnPropina,
      @NonNull MaterialCardView cardNota, @NonNull CardView cardViewComanda,
      @NonNull CheckBox cbSeleccionarComanda, @NonNull LinearLayout layoutBotonesAccion,
      @NonNull LinearLayout layoutItemComanda, @NonNull LinearLayout layoutMiniaturas,
      @NonNull LinearLayout layoutProgresoBarra, @NonNull LinearLayout layoutProgresoCocina,
      @NonNull LinearLayout layoutTextos, @NonNull LottieAnimationView lottieAnimation,
      @NonNull ProgressBar progressBarra, @NonNull ProgressBar progressCocina,
      @NonNull HorizontalScrollView scrollProductos, @NonNull TextView tvCanal,
      @NonNull TextView tvCliente, @NonNull TextView tvClienteMesa, @NonNull TextView tvEstadoBarra,
      @NonNull TextView tvEstadoCocina, @NonNull TextView tvEstadoComanda,
      @NonNull TextView tvFechaComanda, @NonNull TextView tvFechaEntrega,
      @NonNull TextView tvMesero, @NonNull TextView tvMetodoPago, @NonNull TextView tvNotaComanda,
      @NonNull TextView tvNumeroComanda, @NonNull TextView tvOrigen,
      @NonNull TextView tvProgressBarra, @NonNull TextView tvProgressCocina,
      @NonNull TextView tvTotalComanda) {
    this.rootView = rootView;
    this.btnCompartirWhatsApp = btnCompartirWhatsApp;
    this.btnEntregado = btnEntregado;
    this.btnImprimir = btnImprimir;
    this.btnListo = btnListo;
    this.btnPagado = btnPagado;
    this.btnPreparando = btnPreparando;
    this.btnPropina = btnPropina;
    this.cardNota = cardNota;
    this.cardViewComanda = cardViewComanda;
    this.cbSeleccionarComanda = cbSeleccionarComanda;
    this.layoutBotonesAccion = layoutBotonesAccion;
    this.layoutItemComanda = layoutItemComanda;
    this.layoutMiniaturas = layoutMiniaturas;
    this.layoutProgresoBarra = layoutProgresoBarra;
    this.layoutProgresoCocina = layoutProgresoCocina;
    this.layoutTextos = layoutTextos;
    this.lottieAnimation = lottieAnimation;
    this.progressBarra = progressBarra;
    this.progressCocina = progressCocina;
    this.scrollProductos = scrollProductos;
    this.tvCanal = tvCanal;
    this.tvCliente = tvCliente;
    this.tvClienteMesa = tvClienteMesa;
    this.tvEstadoBarra = tvEstadoBarra;
    this.tvEstadoCocina = tvEstadoCocina;
    this.tvEstadoComanda = tvEstadoComanda;
    this.tvFechaComanda = tvFechaComanda;
    this.tvFechaEntrega = tvFechaEntrega;
    this.tvMesero = tvMesero;
    this.tvMetodoPago = tvMetodoPago;
    this.tvNotaComanda = tvNotaComanda;
    this.tvNumeroComanda = tvNumeroComanda;
    this.tvOrigen = tvOrigen;
    this.tvProgressBarra = tvProgressBarra;
    this.tvProgressCocina = tvProgressCocina;
    this.tvTotalComanda = tvTotalComanda;
  }

  /**
   * Returns the same CardView that bind received, not a copy, so changes made through it show on
   * screen.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent. The inflater has no parent to build layout params from the root's
   * layout_ attributes, and nothing is attached, so the caller must add getRoot() to a container
   * itself.
   */
  @NonNull
  public static ItemComandaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater only so it can produce layout params for the root.
   * Attachment is always requested as false there and done afterwards by addView. With attach set
   * to true, LayoutInflater would return the parent instead of the inflated root, and bind would
   * then cast the parent. When attachToParent is true, parent must be non-null because addView is
   * called on it directly.
   */
  @NonNull
  public static ItemComandaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_comanda, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs even on a root just inflated from this layout, so a layout that lacks one of the
    // ids fails here, at inflate time.
    return bind(root);
  }

  /**
   * Looks up each required child by id in a fixed order and builds the binding only if all of them
   * are found. On the first miss it leaves the missingId block with id still holding that view's
   * id, and throws. It suits a view already inflated from item_comanda, for example one being
   * reused, and the root must be a CardView.
   */
  @NonNull
  public static ItemComandaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets every failed lookup share the single throw after it. break jumps
    // past the block, and because id is reassigned before each lookup it names exactly the view
    // that was absent. Example: if btnCompartirWhatsApp and btnEntregado are found but btnImprimir
    // is not, id equals R.id.btnImprimir at the break, and the message names that resource.
    missingId: {
      id = R.id.btnCompartirWhatsApp;
      // findChildViewById searches the root's descendants for the id, and its result is assigned
      // to the declared type. A view that has this id but is of another class therefore throws
      // ClassCastException here instead of taking the break path.
      ImageView btnCompartirWhatsApp = ViewBindings.findChildViewById(rootView, id);
      if (btnCompartirWhatsApp == null) {
        break missingId;
      }

      id = R.id.btnEntregado;
      MaterialButton btnEntregado = ViewBindings.findChildViewById(rootView, id);
      if (btnEntregado == null) {
        break missingId;
      }

      id = R.id.btnImprimir;
      ImageView btnImprimir = ViewBindings.findChildViewById(rootView, id);
      if (btnImprimir == null) {
        break missingId;
      }

      id = R.id.btnListo;
      MaterialButton btnListo = ViewBindings.findChildViewById(rootView, id);
      if (btnListo == null) {
        break missingId;
      }

      id = R.id.btnPagado;
      MaterialButton btnPagado = ViewBindings.findChildViewById(rootView, id);
      if (btnPagado == null) {
        break missingId;
      }

      id = R.id.btnPreparando;
      MaterialButton btnPreparando = ViewBindings.findChildViewById(rootView, id);
      if (btnPreparando == null) {
        break missingId;
      }

      id = R.id.btnPropina;
      MaterialButton btnPropina = ViewBindings.findChildViewById(rootView, id);
      if (btnPropina == null) {
        break missingId;
      }

      id = R.id.cardNota;
      MaterialCardView cardNota = ViewBindings.findChildViewById(rootView, id);
      if (cardNota == null) {
        break missingId;
      }

      // The root itself fills cardViewComanda, so there is no lookup and no null check. If
      // rootView is not a CardView, this cast throws ClassCastException, and it does so only after
      // the eight lookups above have passed.
      CardView cardViewComanda = (CardView) rootView;

      id = R.id.cbSeleccionarComanda;
      CheckBox cbSeleccionarComanda = ViewBindings.findChildViewById(rootView, id);
      if (cbSeleccionarComanda == null) {
        break missingId;
      }

      id = R.id.layoutBotonesAccion;
      LinearLayout layoutBotonesAccion = ViewBindings.findChildViewById(rootView, id);
      if (layoutBotonesAccion == null) {
        break missingId;
      }

      id = R.id.layoutItemComanda;
      LinearLayout layoutItemComanda = ViewBindings.findChildViewById(rootView, id);
      if (layoutItemComanda == null) {
        break missingId;
      }

      id = R.id.layoutMiniaturas;
      LinearLayout layoutMiniaturas = ViewBindings.findChildViewById(rootView, id);
      if (layoutMiniaturas == null) {
        break missingId;
      }

      id = R.id.layoutProgresoBarra;
      LinearLayout layoutProgresoBarra = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgresoBarra == null) {
        break missingId;
      }

      id = R.id.layoutProgresoCocina;
      LinearLayout layoutProgresoCocina = ViewBindings.findChildViewById(rootView, id);
      if (layoutProgresoCocina == null) {
        break missingId;
      }

      id = R.id.layoutTextos;
      LinearLayout layoutTextos = ViewBindings.findChildViewById(rootView, id);
      if (layoutTextos == null) {
        break missingId;
      }

      id = R.id.lottieAnimation;
      LottieAnimationView lottieAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieAnimation == null) {
        break missingId;
      }

      id = R.id.progressBarra;
      ProgressBar progressBarra = ViewBindings.findChildViewById(rootView, id);
      if (progressBarra == null) {
        break missingId;
      }

      id = R.id.progressCocina;
      ProgressBar progressCocina = ViewBindings.findChildViewById(rootView, id);
      if (progressCocina == null) {
        break missingId;
      }

      id = R.id.scrollProductos;
      HorizontalScrollView scrollProductos = ViewBindings.findChildViewById(rootView, id);
      if (scrollProductos == null) {
        break missingId;
      }

      id = R.id.tvCanal;
      TextView tvCanal = ViewBindings.findChildViewById(rootView, id);
      if (tvCanal == null) {
        break missingId;
      }

      id = R.id.tvCliente;
      TextView tvCliente = ViewBindings.findChildViewById(rootView, id);
      if (tvCliente == null) {
        break missingId;
      }

      id = R.id.tvClienteMesa;
      TextView tvClienteMesa = ViewBindings.findChildViewById(rootView, id);
      if (tvClienteMesa == null) {
        break missingId;
      }

      id = R.id.tvEstadoBarra;
      TextView tvEstadoBarra = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoBarra == null) {
        break missingId;
      }

      id = R.id.tvEstadoCocina;
      TextView tvEstadoCocina = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoCocina == null) {
        break missingId;
      }

      id = R.id.tvEstadoComanda;
      TextView tvEstadoComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvEstadoComanda == null) {
        break missingId;
      }

      id = R.id.tvFechaComanda;
      TextView tvFechaComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaComanda == null) {
        break missingId;
      }

      id = R.id.tvFechaEntrega;
      TextView tvFechaEntrega = ViewBindings.findChildViewById(rootView, id);
      if (tvFechaEntrega == null) {
        break missingId;
      }

      id = R.id.tvMesero;
      TextView tvMesero = ViewBindings.findChildViewById(rootView, id);
      if (tvMesero == null) {
        break missingId;
      }

      id = R.id.tvMetodoPago;
      TextView tvMetodoPago = ViewBindings.findChildViewById(rootView, id);
      if (tvMetodoPago == null) {
        break missingId;
      }

      id = R.id.tvNotaComanda;
      TextView tvNotaComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvNotaComanda == null) {
        break missingId;
      }

      id = R.id.tvNumeroComanda;
      TextView tvNumeroComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvNumeroComanda == null) {
        break missingId;
      }

      id = R.id.tvOrigen;
      TextView tvOrigen = ViewBindings.findChildViewById(rootView, id);
      if (tvOrigen == null) {
        break missingId;
      }

      id = R.id.tvProgressBarra;
      TextView tvProgressBarra = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressBarra == null) {
        break missingId;
      }

      id = R.id.tvProgressCocina;
      TextView tvProgressCocina = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressCocina == null) {
        break missingId;
      }

      id = R.id.tvTotalComanda;
      TextView tvTotalComanda = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalComanda == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null. The root is cast again for the rootView
      // field, so rootView and cardViewComanda end up as the same object.
      return new ItemComandaBinding((CardView) rootView, btnCompartirWhatsApp, btnEntregado,
          btnImprimir, btnListo, btnPagado, btnPreparando, btnPropina, cardNota, cardViewComanda,
          cbSeleccionarComanda, layoutBotonesAccion, layoutItemComanda, layoutMiniaturas,
          layoutProgresoBarra, layoutProgresoCocina, layoutTextos, lottieAnimation, progressBarra,
          progressCocina, scrollProductos, tvCanal, tvCliente, tvClienteMesa, tvEstadoBarra,
          tvEstadoCocina, tvEstadoComanda, tvFechaComanda, tvFechaEntrega, tvMesero, tvMetodoPago,
          tvNotaComanda, tvNumeroComanda, tvOrigen, tvProgressBarra, tvProgressCocina,
          tvTotalComanda);
    }
    // Runs only after a break. getResourceName turns the integer id into its package:type/entry
    // name so the message is readable; for example, it ends in id/tvTotalComanda if that last
    // lookup was the one that failed.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers are not forced to catch it. A layout that
    // disagrees with this class fails at bind time rather than at the first field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
