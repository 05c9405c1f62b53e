/*
 * Bread record whose id and stock count can change after creation; every field has a default.
 */
package com.velvoria.decalle.Modelos

data class Pan(
    var id: String = "",
    val nombre: String = "",
    var stock: Int = 0
)
