/*
 * Mutable client notification whose fields all default to null, except activa, which starts true;
 * timestamp is kept as text.
 */
package com.velvoria.decalle.Modelos

data class NotificacionCliente(
    var mensaje: String? = null,
    var mesa: String? = null,
    var timestamp: String? = null,
    var tipo: String? = null,
    var meseroId: String? = null,
    var activa: Boolean = true
)
