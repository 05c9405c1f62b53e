/*
 * Holds one product line; every field has a default, so it builds with no arguments.
 */
package com.velvoria.decalle.Modelos

data class ProductoResumen(
    val nombre: String = "",
    val canal: String = "",
    val descripcion: String = "",
    val imagenUrl: String = "",
    val metodoPago: String = "",
    val precioUnitario: Double = 0.0,
    var cantidad: Int = 0,
    var subtotal: Double = 0.0,
    val id: String = "",
    var estadoCocina: String? = null,
    var estadoBarra: String? = null,
    var estadoProducto: String = "",
    val areaPreparacion:String? =null,
)
