/*
 * Holds one order record as a single serializable Kotlin data class, with its products, totals,
 * payment split, kitchen and bar states, alerts, cashier data and closing fields. Every property
 * has a default, so an instance can be built from nothing and filled in afterwards. The secondary
 * constructor gives positional construction over a fixed subset of fields and leaves the rest at
 * their defaults.
 */
package com.velvoria.decalle.Modelos

import java.io.Serializable

/**
 * Equality, hashCode, toString and copy all cover every primary-constructor property, including
 * the untyped propinaTexto. Because every parameter has a default, the JVM class also gets a
 * no-argument constructor. Java serialization also needs each Producto in productos and any
 * propinaTexto value to be serializable, or writing throws NotSerializableException. llevar is a
 * val, so it can only change through construction or copy.
 */
data class Comanda(
    var id: String = "",
    var numero: String = "",
    var fechaHora: String = "",
    var fechaEntregada: String = "",
    var productos: List<Producto> = emptyList(),
    var total: Double = 0.0,
    var metodoPago: Map<String, Double> = emptyMap(),
    var propina: Double = 0.0,
    var rolUsuario: String? = null,
    var estado: String = "pendiente", // ✅ POR DEFECTO PENDIENTE
    var canal: String = "Local", // 🔥 CANAL DE LA COMANDA
    var notas: String = "",
    var notasBarra: String = "",
    val llevar :Boolean = false,
    var descuento: Double = 0.0,
    var meseroId: String = "",
    var mesaId: String = "",
    var mesaNombre: String = "",
    var meseroNombre: String? = null,
    var mesa: String? = null,
    var cliente: String? = null,
    var alertaCocina: Boolean = false,
    var alertaMesero: Boolean = false,
    var estadoTransferencia: String? = null,
    var area: String? = null,
    var comandaOrigenId: String? = null, // ID de la comanda de la que se transfirieron los productos

    var tieneCocina: Boolean = false,
    var tieneBarra: Boolean = false,
    var estadoCocina: String? = null,
    var estadoBarra: String? = null,
    var alertaBarra: Boolean = false,
    var alertaOrigen: String? = null,
    var cajeroId: String? = null,
    var cajeroNombre: String? = null,
    var pagadoPorRol: String? = null,
    var fechaPago: Long? = null,  // Timestamp
    var totalConPropina: Double? = null, // Total que realmente se cobró

    // ✅ CAMPOS PARA CIERRE VIRTUAL
    var totalOriginal: Double? = null,      // Total antes del cierre virtual
    var resumenCierreId: String? = null,    // ID del resumen que la cerró
    var cerradaEnResumen: Boolean? = false, // Flag de cierre virtual

    // ✅ CAMPOS PARA PARA LLEVAR
    var montoLlevar: Double? = null,
    var opcionSinMonto: Boolean? = null,

    // ✅ CAMPOS DEL DIÁLOGO DE PROPINA
    var montoPropina: String = "",
    var montoConPropina: String = "",
    var propinaTexto: Any? = null,
    var aceptoPropina: Boolean = false,
    var escanearMedida: Boolean = false,
    var seccion: String? = null,
    var pedido: String = ""
): Serializable {

    // Takes all 23 arguments positionally, none optional, and delegates to the primary
    // constructor. fechaEntregada and mesaNombre are forced to empty strings. Every field not
    // passed keeps its default, so the result always has propina 0.0, an empty metodoPago, null
    // cajero fields and cerradaEnResumen false.
    constructor(
        id: String, numero: String, fechaHora: String, productos: List<Producto>,
        total: Double, estado: String, canal: String, notas: String, notasBarra: String,
        llevar: Boolean, descuento: Double, meseroId: String, mesaId: String,
        mesa: String?, cliente: String?, alertaCocina: Boolean, alertaBarra: Boolean,
        tieneCocina: Boolean, tieneBarra: Boolean,
        estadoCocina: String?, estadoBarra: String?,
        montoLlevar: Double?, opcionSinMonto: Boolean?
    ) : this(
        id = id,
        numero = numero,
        fechaHora = fechaHora,
        fechaEntregada = "",
        productos = productos,
        total = total,
        estado = estado,
        canal = canal,
        notas = notas,
        notasBarra = notasBarra,
        llevar = llevar,
        descuento = descuento,
        meseroId = meseroId,
        mesaId = mesaId,
        mesaNombre = "",
        mesa = mesa,
        cliente = cliente,
        alertaCocina = alertaCocina,
        alertaBarra = alertaBarra,
        tieneCocina = tieneCocina,
        tieneBarra = tieneBarra,
        estadoCocina = estadoCocina,
        estadoBarra = estadoBarra,
        montoLlevar = montoLlevar,
        opcionSinMonto = opcionSinMonto
    )
}
