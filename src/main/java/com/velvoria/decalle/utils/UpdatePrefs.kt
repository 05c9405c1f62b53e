/*
 * Keeps update-check throttling state in a private SharedPreferences file: the last check time, a
 * remind-later deadline and one skipped version. canCheck only reads, so the six-hour window
 * starts only after the caller calls saveCheck.
 */
package com.velvoria.decalle.utils

import android.content.Context
import android.util.Log

object UpdatePrefs {
    private const val PREF = "update_cache"
    private const val KEY_TIME = "last_check"
    private const val KEY_REMIND_LATER = "remind_later"
    private const val KEY_SKIP_VERSION = "skip_version"

    fun canCheck(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        // A missing timestamp reads as 0, so the first call sees a huge difference and returns
        // true.
        val lastTime = prefs.getLong(KEY_TIME, 0)
        val remindLater = prefs.getLong(KEY_REMIND_LATER, 0)
        
        // Si el usuario eligió "Recordar después", esperar hasta la hora guardada
        if (remindLater > System.currentTimeMillis()) {
            Log.d("UpdatePrefs", "\u23f0 Recordar despu\u00e9s activo hasta: $remindLater")
            return false
        }
        
        val diff = System.currentTimeMillis() - lastTime
        Log.d("UpdatePrefs", "\u23f1\ufe0f Diferencia de tiempo: $diff")
        // 6 horas en milisegundos (6 * 60 * 60 * 1000 = 21600000)
        return diff > 6 * 60 * 60 * 1000
    }

    fun saveCheck(context: Context) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_TIME, System.currentTimeMillis())
            .apply()
        Log.d("UpdatePrefs", "\u2705 Check guardado")
    }

    fun saveRemindLater(context: Context) {
        // Recordar después = 24 horas adicionales
        val remindLaterTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000)
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putLong(KEY_REMIND_LATER, remindLaterTime)
            .apply()
        Log.d("UpdatePrefs", "\u23f0 Recordar despu\u00e9s guardado hasta: $remindLaterTime")
    }

    fun skipVersion(context: Context, version: String) {
        context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SKIP_VERSION, version)
            .apply()
        Log.d("UpdatePrefs", "\ud83d\udeab Versi\u00f3n ignorada: $version")
    }

    fun isVersionSkipped(context: Context, version: String): Boolean {
        val prefs = context.getSharedPreferences(PREF, Context.MODE_PRIVATE)
        val skippedVersion = prefs.getString(KEY_SKIP_VERSION, "")
        // The comparison is exact, so any other spelling of the same version does not count as
        // skipped.
        return skippedVersion == version
    }
}
