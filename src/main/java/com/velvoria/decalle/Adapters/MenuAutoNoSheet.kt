package com.velvoria.decalle.Adapters

object MenuAutoNoSheet {
    // Time the "¿Escanear medida..?" menu waits before answering "No" by itself.
    const val DEFAULT_AUTO_NO_MS = 5000L
}
