/*
 * Captures List<Producto> as a full generic type so Gson can deserialize product lists.
 */
package com.velvoria.decalle.Fragments

import com.google.gson.reflect.TypeToken
import com.velvoria.decalle.Modelos.Producto

class ProductoListTypeToken : TypeToken<List<Producto>>()
