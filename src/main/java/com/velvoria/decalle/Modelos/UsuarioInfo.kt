/*
 * Holds a user's name and role, both defaulting to empty strings.
 */
package com.velvoria.decalle.Modelos

data class UsuarioInfo(
    val nombre: String = "",
    val rol: String = ""
)
