/*
 * Table with an id, a name and mutable x/y coordinates, all defaulting to empty or zero.
 */
package com.velvoria.decalle.Modelos

data class Mesa(
    var id: String = "",
    var nombre: String = "",
    var x: Float = 0f,
    var y: Float = 0f
)
