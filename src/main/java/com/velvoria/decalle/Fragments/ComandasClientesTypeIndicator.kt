package com.velvoria.decalle.Fragments

import com.google.firebase.database.GenericTypeIndicator

// Tipo para leer el método de pago de las comandas de clientes
class ComandasClientesTypeIndicator : GenericTypeIndicator<Map<String, Double>>()
