/*
 * Retrofit endpoint: POST to crear_preferencia, sending PagoRequest as the body and returning
 * ResponseHttp.
 */
package com.velvoria.decalle.utils

import com.velvoria.decalle.Modelos.PagoRequest
import com.velvoria.decalle.Modelos.ResponseHttp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    @POST("crear_preferencia")
    fun crearPreferencia(@Body request: PagoRequest): Call<ResponseHttp>
}
