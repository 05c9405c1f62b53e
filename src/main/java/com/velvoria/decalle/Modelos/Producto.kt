package com.velvoria.decalle.Modelos

import java.io.Serializable

/**
 * Implements java.io.Serializable, so any field added must also be serializable. Defaults give a
 * no-argument constructor, and cantidad and cantidadPanPorUnidad default to 1 rather than 0.
 */
data class Producto(
    var id: String = "",
    val nombre: String = "",
    var titulo: String = "",
    var estadoProducto: String = "",
    var descripcion: String = "",
    var precio: Double = 0.0,
    val precioUnitario: Double = 0.0,
    var stock: Int = 0,
    var codigoBarras: String? = null,
    val imagenUrl: String = "",
    var subtotal: Double? = null,
    var cantidad: Int = 1,
    var panAsociadoId: String = "",       // ID del pan asociado a este producto
    var panAsociadoNombre: String = "",   // Nombre del pan asociado
    var cantidadPanPorUnidad: Int = 1,// Cuántas piezas de pan consume cada unidad
    // Lógica de inventario
    var esStockIlimitado: Boolean = false,
    var esStockManual: Boolean = false,

    var categoria: String = "",
    var estadoCocina: String? = null,

    var estadoBarra: String? = null,

    // Área de preparación
    val areaPreparacion: String? = null
) : Serializable
