/*
 * Renders a string as a 600×600 QR code bitmap.
 */
package com.velvoria.decalle.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

object QRUtils {
    fun generarQR(contenido: String): Bitmap {
        val writer = QRCodeWriter()
        val size = 600
        // The encoder scales the code's modules to fill the requested size.
        val bitMatrix = writer.encode(contenido, BarcodeFormat.QR_CODE, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size)
            for (y in 0 until size)
                // Fills all 360,000 pixels one by one: true cells become black and false cells
                // white.
                bitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }
}
