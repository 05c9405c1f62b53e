package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.velvoria.decalle.R;

/**
 * ViewBinding class for the R.layout.fragment_entregados layout file.
 * This class provides a convenient way to access views within the layout.
 */
public final class FragmentEntregadosBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This layout exposes no child views by id, so only the root is kept.
   */
  private FragmentEntregadosBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflate a new instance of this binding from a layout inflater.
   * @param inflater The layout inflater used to inflate the view.
   * @return A new instance of the binding.
   */
  @NonNull
  public static FragmentEntregadosBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static FragmentEntregadosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and a null parent, addView below throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_entregados, parent, false);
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
  public static FragmentEntregadosBinding bind(@NonNull View rootView) {
    // Explicit check because the cast below accepts null; without it a binding with a null root
    // would be returned.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a FrameLayout.
    return new FragmentEntregadosBinding((FrameLayout) rootView);
  }
}
