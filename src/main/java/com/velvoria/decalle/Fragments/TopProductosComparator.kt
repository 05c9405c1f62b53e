/*
 * Sorts (name, quantity) pairs by quantity, with the highest first.
 */
package com.velvoria.decalle.Fragments

class TopProductosComparator : Comparator<Pair<String, Int>> {
    override fun compare(p1: Pair<String, Int>, p2: Pair<String, Int>): Int {
        return p2.second.compareTo(p1.second)
    }
}
