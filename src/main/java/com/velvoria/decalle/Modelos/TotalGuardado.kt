/*
 * Saved closing record holding totals per payment method, the cashier, the closing type and its
 * orders keyed by string.
 */
package com.velvoria.decalle.Modelos

/**
 * Every field has a default, so a no-argument constructor exists.
 */
data class TotalGuardado(
    val id: String? = null,
    val totalGeneral: Double = 0.0,
    val totalEfectivo: Double = 0.0,
    val totalDebito: Double = 0.0,
    val totalTransferencia: Double = 0.0,
    val fechaHora: String = "",
    val cajeroId: String = "",
    val cajeroNombre: String = "",
    val tipoCierre: String = "",
    val comandas: Map<String, Comanda> = emptyMap()
)
