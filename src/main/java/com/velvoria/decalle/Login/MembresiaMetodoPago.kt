/*
 * Pairs a payment method name with an integer icon value.
 */
package com.velvoria.decalle.Login

data class MembresiaMetodoPago(
    val nombre: String,
    val icono: Int
)
