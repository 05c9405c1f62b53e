/*
 * Pairs a ProductoResumen with its InfoComanda so both travel as one value.
 */
package com.velvoria.decalle.Modelos

data class ProductoConInfoComanda(
    val producto: ProductoResumen,
    val infoComanda: InfoComanda
)
