/*
 * Holds one order's products, total, payment method, channel and tip, with every field defaulted
 * to empty or zero.
 */
package com.velvoria.decalle.Modelos

data class ComandaDetalle(
    val numero: String = "",
    val productos: List<Producto> = emptyList(),
    val total: Double = 0.0,
    val metodoPago: String = "",
    val canal: String = "",
    val propina: Double = 0.0
)
