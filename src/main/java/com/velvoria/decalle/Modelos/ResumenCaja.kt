/*
 * Holds one cash summary: cashier and role, totals per payment method, tip, discount, grouped
 * products and the order count.
 */
package com.velvoria.decalle.Modelos

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Unless supplied, fechaHora is stamped at construction as day/month/year with 24-hour time.
 */
data class ResumenCaja(
    val cajeroNombre:       String,
    val rolUsuario:         String,
    val fechaHora:          String = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date()),
    val totalGeneral:       Double,
    val propinaTotal:       Double = 0.0,
    val totalEfectivo:      Double,
    val totalDebito:        Double,
    val descuentoTotal:     Double = 0.0,
    val totalTransferencia: Double,
    val productosAgrupados: List<ProductoAgrupado>,
    val cantidadComandas:   Int
)
