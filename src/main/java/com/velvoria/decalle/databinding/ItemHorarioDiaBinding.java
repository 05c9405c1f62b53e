/*
 * Gives field access to the views of the item_horario_dia layout, a LinearLayout root holding two
 * MaterialButtons and two TextViews. inflate builds the layout and passes the root to bind. bind
 * looks each view up by its snake_case resource id and stores it under a camelCase field. It
 * throws with the resource name of the first view it does not find.
 */
package com.velvoria.decalle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velvoria.decalle.R;

public final class ItemHorarioDiaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names differ from their ids: btnHoraAbre reads btn_hora_abre, btnHoraCierra reads
   * btn_hora_cierra, diaNombre reads dia_nombre and horarioTexto reads horario_texto. A text
   * search for a field name will therefore not find its id.
   */
  @NonNull
  public final MaterialButton btnHoraAbre;

  @NonNull
  public final MaterialButton btnHoraCierra;

  @NonNull
  public final TextView diaNombre;

  @NonNull
  public final TextView horarioTexto;

  private ItemHorarioDiaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnHoraAbre, @NonNull MaterialButton btnHoraCierra,
      @NonNull TextView diaNombre, @NonNull TextView horarioTexto) {
    this.rootView = rootView;
    this.btnHoraAbre = btnHoraAbre;
    this.btnHoraCierra = btnHoraCierra;
    this.diaNombre = diaNombre;
    this.horarioTexto = horarioTexto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHorarioDiaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHorarioDiaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here, so bind gets the inflated LinearLayout rather than the parent. addView
    // follows only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_horario_dia, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHorarioDiaBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order btn_hora_abre, btn_hora_cierra, dia_nombre, horario_texto, and id
    // holds the current one when break fires. For example, if the two buttons are found but
    // dia_nombre is missing, the message ends in id/dia_nombre.
    missingId: {
      id = R.id.btn_hora_abre;
      MaterialButton btnHoraAbre = ViewBindings.findChildViewById(rootView, id);
      if (btnHoraAbre == null) {
        break missingId;
      }

      id = R.id.btn_hora_cierra;
      MaterialButton btnHoraCierra = ViewBindings.findChildViewById(rootView, id);
      if (btnHoraCierra == null) {
        break missingId;
      }

      id = R.id.dia_nombre;
      TextView diaNombre = ViewBindings.findChildViewById(rootView, id);
      if (diaNombre == null) {
        break missingId;
      }

      id = R.id.horario_texto;
      TextView horarioTexto = ViewBindings.findChildViewById(rootView, id);
      if (horarioTexto == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other class throws ClassCastException after all
      // four lookups have passed.
      return new ItemHorarioDiaBinding((LinearLayout) rootView, btnHoraAbre, btnHoraCierra,
          diaNombre, horarioTexto);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
