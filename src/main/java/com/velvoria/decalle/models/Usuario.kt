/*
 * Holds a user's name and admin flag; every field has a default.
 */
package com.velvoria.decalle.models

data class Usuario(
    val nombre: String = "",
    val esAdmin: Boolean = false
)
