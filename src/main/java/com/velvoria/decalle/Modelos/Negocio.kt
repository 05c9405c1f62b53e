/*
 * Pairs a business id with its name; both are required and cannot change.
 */
package com.velvoria.decalle.Modelos

data class Negocio(
    val id: String,
    val nombre: String
)
