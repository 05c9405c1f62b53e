/*
 * Immutable payment request naming a business, a plan and a Double amount.
 */
package com.velvoria.decalle.Modelos

data class PagoRequest(
    val negocioId: String,
    val plan: String,
    val monto: Double
)
