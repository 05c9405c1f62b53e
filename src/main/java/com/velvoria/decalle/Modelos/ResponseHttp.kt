/*
 * Holds a response body whose fields are all nullable and default to null.
 */
package com.velvoria.decalle.Modelos

data class ResponseHttp(
    val message: String? = null,
    val success: Boolean? = null,
    val error: String? = null,
    val preferenceId: String? = null,
    val init_point: String? = null
)
