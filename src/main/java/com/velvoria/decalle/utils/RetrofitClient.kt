package com.velvoria.decalle.utils

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Retrofit requires the base URL to end with "/" for relative paths to resolve.
     */
    private const val BASE_URL = "https://api.example/"

    /**
     * This is built once on first access, and lazy is synchronized by default. The system property
     * "decalle.api.url" names another backend (e.g. the stand-in stubs/pagos/BackendPagos).
     */
    val instance: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("decalle.api.url", BASE_URL))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
