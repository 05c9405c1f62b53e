package com.velvoria.decalle.Adapters

import android.content.Context

/**
 * Measurement scan switches, kept in the same "escanearMedidas" preferences as escanearTodos.
 * Every switch is off until something turns it on.
 */
object PreferenciasMedida {
    private fun prefs(context: Context) = context.getSharedPreferences("escanearMedidas", Context.MODE_PRIVATE)

    fun isVivoQuickOn(context: Context) = prefs(context).getBoolean("vivoQuick", false)

    fun isDecagramaOn(context: Context) = prefs(context).getBoolean("decagrama", false)

    fun isDecagramaOff(context: Context) = !isDecagramaOn(context)
}
