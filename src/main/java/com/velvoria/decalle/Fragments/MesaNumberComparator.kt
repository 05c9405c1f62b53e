/*
 * Sorts table labels numerically; non-numeric labels map to Int.MAX_VALUE and sort last.
 */
package com.velvoria.decalle.Fragments

// Comparador para ordenar mesas numéricamente
class MesaNumberComparator : Comparator<String> {
    override fun compare(m1: String, m2: String): Int {
        val n1 = m1.toIntOrNull() ?: Int.MAX_VALUE
        val n2 = m2.toIntOrNull() ?: Int.MAX_VALUE
        return n1.compareTo(n2)
    }
}
