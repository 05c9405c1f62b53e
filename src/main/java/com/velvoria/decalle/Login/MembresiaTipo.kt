/*
 * Membership type with name, user text, price text and icon value.
 */
package com.velvoria.decalle.Login

data class MembresiaTipo(
    val nombre: String,
    val usuarios: String,
    val precio: String,
    val icono: Int
)
