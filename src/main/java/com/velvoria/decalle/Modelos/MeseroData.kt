package com.velvoria.decalle.Modelos

/**
 * The totals are var and change in place; nothing keeps totalGeneral equal to their sum.
 */
data class MeseroData(
    val rol: String,
    val rolUsuario: String? = null, // <--- ¡IMPORTANTE! Si viene null, no habrá error.
    val nombre: String,
    var totalEfectivo: Double,
    var totalDebito: Double,
    var totalTransferencia: Double,
    var totalGeneral: Double
)
