/*
 * Holds one dashboard row, and its tipo picks the row's styling.
 */
package com.velvoria.decalle.Adapters

data class StockItem(
    val id: String,
    val nombre: String,
    val stock: Int,
    val tipo: String,         // "stock_bajo" | "stock_normal" | "sin_stock"
    val esStockAsociado: Boolean
)
