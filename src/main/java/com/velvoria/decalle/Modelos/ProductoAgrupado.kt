/*
 * Read-only product summary holding a total quantity, unit price and subtotal, with no defaults.
 */
package com.velvoria.decalle.Modelos

data class ProductoAgrupado(
    val nombre: String,
    val cantidadTotal: Int,
    val precioUnitario: Double,
    val subtotalTotal: Double
)
