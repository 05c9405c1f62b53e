/*
 * Compares (key, saved total) pairs by parsing each fechaHora with the fragment's shared date
 * format and comparing the two dates in reverse order.
 */
package com.velvoria.decalle.Fragments

import com.velvoria.decalle.Modelos.TotalGuardado

import java.util.Date

// Orders saved totals from newest to oldest; unparseable dates count as the epoch
class FechaGuardadaComparator(private val fragment: TotalesComandasFragment) : Comparator<Pair<String, TotalGuardado>> {
    override fun compare(a: Pair<String, TotalGuardado>, b: Pair<String, TotalGuardado>): Int {
        // A null fechaHora is parsed as an empty string, and if parsing throws, Date(0) is used
        // instead, so that entry sorts after every dated one.
        val fechaA = try {
            fragment.sdf.parse(a.second.fechaHora ?: "")
        } catch (e: Exception) {
            Date(0)
        }
        val fechaB = try {
            fragment.sdf.parse(b.second.fechaHora ?: "")
        } catch (e: Exception) {
            Date(0)
        }
        return compareValues(fechaB, fechaA)
    }

}
