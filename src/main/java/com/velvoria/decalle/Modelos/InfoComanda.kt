/*
 * Order summary with all fields required and the total kept as a whole-number Int.
 */
package com.velvoria.decalle.Modelos

data class InfoComanda(val numero: String, val metodoPago: String, val total: Int, val canal: String)
