/*
 * Membership plan with name, duration text, total price, months and days.
 */
package com.velvoria.decalle.Login

data class MembresiaPlan(
    val nombre: String,
    val duracion: String,
    val precioTotal: Int,
    val meses: Int,
    val dias: Int
)
