/*
 * Orders Comanda objects newest first by parsing fechaHora as day/month/year with 24-hour time.
 */
package com.velvoria.decalle.Fragments

import com.velvoria.decalle.Modelos.Comanda
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Comparador descendente para ordenar por fechaHora
class DescendingFechaComparator : Comparator<Comanda> {
    override fun compare(
        o1: Comanda,
        o2: Comanda
    ): Int {

        // Unparseable or missing timestamps become the epoch, so those orders sort after all dated
        // ones.
        val date2 = try {
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).parse(o2.fechaHora) ?: Date(0)
        } catch (e: Exception) {
            Date(0)
        }

        val date1 = try {
            SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).parse(o1.fechaHora) ?: Date(0)
        } catch (e: Exception) {
            Date(0)
        }

        // Comparing date2 with date1, and not the reverse, is what makes the order descending.
        return date2.compareTo(date1) // Descendente
    }
}
