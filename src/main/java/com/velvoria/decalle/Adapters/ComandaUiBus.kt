package com.velvoria.decalle.Adapters

/**
 * Screens that show comandas add a refresh here; refrescarTodo runs every one of them.
 */
object ComandaUiBus {
    val oyentes = mutableListOf<() -> Unit>()

    fun refrescarTodo() = oyentes.forEach { it() }
}
