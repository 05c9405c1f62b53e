package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velvoria.decalle.R;

/**
 * ViewBinding class for the R.layout.fragment_agregar_producto_container layout file.
 * This class provides a convenient way to access views within the layout.
 */
public final class FragmentAgregarProductoContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayoutAgregarProducto;

  @NonNull
  public final ViewPager2 viewPagerAgregarProducto;

  private FragmentAgregarProductoContainerBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout tabLayoutAgregarProducto, @NonNull ViewPager2 viewPagerAgregarProducto) {
    this.rootView = rootView;
    this.tabLayoutAgregarProducto = tabLayoutAgregarProducto;
    this.viewPagerAgregarProducto = viewPagerAgregarProducto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentAgregarProductoContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from the inflater and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @param parent The parent view to which the new view will be added.
   * @param attachToParent Whether the inflated hierarchy should be attached to the parent.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentAgregarProductoContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached and added by hand afterwards; parent still supplies
    // layout params. If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_agregar_producto_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Bind an existing view hierarchy to this binding. The view hierarchy should
   * contain all the necessary views.
   * @param rootView The root view of the existing view hierarchy.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentAgregarProductoContainerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the missing view, so the
    // error names the first absent view in check order.
    missingId: {
      id = R.id.tabLayoutAgregarProducto;
      TabLayout tabLayoutAgregarProducto = ViewBindings.findChildViewById(rootView, id);
      if (tabLayoutAgregarProducto == null) {
        break missingId;
      }

      id = R.id.viewPagerAgregarProducto;
      ViewPager2 viewPagerAgregarProducto = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerAgregarProducto == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type throws ClassCastException
      // here.
      return new FragmentAgregarProductoContainerBinding((LinearLayout) rootView,
          tabLayoutAgregarProducto, viewPagerAgregarProducto);
    }
    // Turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
