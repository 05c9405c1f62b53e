/*
 * Sorts grouped products by cantidadTotal in descending order, because it compares b against a.
 */
package com.velvoria.decalle.Fragments

import com.velvoria.decalle.Modelos.ProductoAgrupado

class ProductosAgrupadosComparator : Comparator<ProductoAgrupado> {
    override fun compare(a: ProductoAgrupado, b: ProductoAgrupado): Int {
        return b.cantidadTotal.compareTo(a.cantidadTotal)
    }
}
